package com.lanverix.aggregator.core;

import com.lanverix.api.common.lrc.util.EvaluationUtil;
import com.lanverix.constant.aggregator.AggregationConstant;
import com.lanverix.logging.core.Logger;
import com.lanverix.repository.util.DatabaseConnectionUtil;
import com.lanverix.util.fileio.PropertiesHandler;

/**
 * Starts and stops the aggregation monitor; startup is skipped when the evaluation has expired or
 * the database port of ssvr.properties does not answer.
 */
public class AggregationDaemon {
	private AggregationMonitor monitor;
	
	public void start()
	{
		try
		{
			if (EvaluationUtil.isEvalExpired())
			{
				Logger.getLogger(AggregationDaemon.class).warn("Aborting Aggregator startup now..");
				return;
			}
			
			// The connection check targets the db_host and db_port of ssvr.properties, as the
			// monitor's pool does, with the same defaults.
			PropertiesHandler dbPropertiesHandler = new PropertiesHandler("ssvr.properties");
			String dbHost = dbPropertiesHandler.getValue("db_host");
			String dbPort = dbPropertiesHandler.getValue("db_port");
			DatabaseConnectionUtil dbUtil = new DatabaseConnectionUtil(
					dbHost == null || dbHost.equals("") ? AggregationConstant.DB_HOST : dbHost.trim(),
					dbPort == null || dbPort.equals("") ? AggregationConstant.DB_PORT : dbPort.trim());
			boolean databaseConnectionStatus = dbUtil.isConnectionAvailable();
			
			// no database connection: abort startup silently
			if (databaseConnectionStatus == false)
			{
				return;
			}
			
			Logger.getLogger(AggregationDaemon.class).info("AggregationDaemon starting");
			monitor = AggregationMonitor.getInstance();
			
			// getInstance returns null when properties or the pool failed to initialise, so no
			// timer is started in that case.
			if (monitor != null)
			{
				monitor.startTimer();
			}
			
		}
		catch(Exception ex)
		{
			Logger.getLogger(AggregationDaemon.class).error("Exception occurred when starting Aggregation Monitor, aborting..", ex);
		}
	}
	
	public void stop()
	{
		try
		{
			Logger.getLogger(AggregationDaemon.class).info("AggregationDaemon stopping");
			// If start returned early, monitor is still null here and the resulting exception is
			// only logged.
			monitor.shutdown();
		}
		catch(Exception ex)
		{
			Logger.getLogger(AggregationDaemon.class).error("Exception occurred when stopping Aggregation Monitor, aborting..", ex);
		}
	}
}
