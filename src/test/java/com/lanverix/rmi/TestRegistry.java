package com.lanverix.rmi;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;

import com.lanverix.rmi.constant.RMIConstant;

/** The tests' RMI registry: one a JVM (the JDK exports no second one), on a free port that RMIConstant.DEFAULT_PORT then names */
public final class TestRegistry {

	private static boolean created;

	private TestRegistry() {
	}

	public static synchronized void ensure() throws Exception {
		if (!created) {
			System.setProperty("java.rmi.server.hostname", "127.0.0.1");
			ServerSocket s = new ServerSocket(0);
			RMIConstant.DEFAULT_PORT = s.getLocalPort();
			s.close();
			LocateRegistry.createRegistry(RMIConstant.DEFAULT_PORT);
			created = true;
		}
	}
}
