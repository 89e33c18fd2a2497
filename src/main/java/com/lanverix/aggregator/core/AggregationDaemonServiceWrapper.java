/*
 * Adapts the aggregation daemon to the Tanuki service wrapper. main hands an instance to
 * WrapperManager, which then calls start, stop and controlEvent; start stops and reuses an
 * existing daemon instead of creating a second one.
 */
package com.lanverix.aggregator.core;

import org.tanukisoftware.wrapper.WrapperListener;
import org.tanukisoftware.wrapper.WrapperManager;

public class AggregationDaemonServiceWrapper implements WrapperListener{
	private AggregationDaemon daemon = null;
	
	public Integer start(java.lang.String[] args)
	{
		if (daemon == null)
		{
			daemon = new AggregationDaemon();
		}
		else
		{
			daemon.stop();	
		}
		
		daemon.start();
		// A null return tells WrapperManager that startup succeeded.
		return null;
	}
	
	public int stop(int code)
	{
		if (daemon != null)
		{
			daemon.stop();
			daemon = null;
		}
		
		System.gc();
		return code;
	}
	
	public void controlEvent(int event)
	{
		if (event == 200)
		{
			WrapperManager.stop(0);
		}
	}
	
	public static void main(java.lang.String[] args)
	{
		WrapperManager.start(new AggregationDaemonServiceWrapper(), args);
	}
}
