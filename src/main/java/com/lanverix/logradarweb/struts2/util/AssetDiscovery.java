package com.lanverix.logradarweb.struts2.util;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.dao.AssetDiscoveryActionDAO;
import com.lanverix.logradarweb.struts2.dao.EmailActionDAO;
import com.lanverix.logradarweb.struts2.dto.AssetDiscoveryDTO;
import com.lanverix.logradarweb.struts2.thread.AssetDiscoveryThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>Title : AssetDiscovery</p>
 * Network asset discovery with nmap (OS detection, XML result): the hosts that answer with their open ports go to
 * asd_data/asd_subdata, the others are marked "not found". Schedules: "daily" at time (HH:mm[:ss]), "weekly" on
 * day (1 Sunday .. 7 Saturday), "monthly" on date.
 */
public class AssetDiscovery {

	private AssetDiscoveryActionDAO assetDiscoveryDAO = new AssetDiscoveryActionDAO();

	/** The first time of the schedule after now; null for an unknown scheduler type */
	public Date getNextRunTime(String schedulerType, String time, int day, int date) {
		Calendar now = Calendar.getInstance();
		Calendar next = (Calendar) now.clone();
		String[] hms = (time + ":0:0").split(":");
		next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0].trim()));
		next.set(Calendar.MINUTE, Integer.parseInt(hms[1].trim()));
		next.set(Calendar.SECOND, Integer.parseInt(hms[2].trim()));
		next.set(Calendar.MILLISECOND, 0);
		int step;
		if ("daily".equals(schedulerType)) {
			step = Calendar.DATE;
		} else if ("weekly".equals(schedulerType)) {
			step = Calendar.WEEK_OF_YEAR;
			next.set(Calendar.DAY_OF_WEEK, day);
		} else if ("monthly".equals(schedulerType)) {
			step = Calendar.MONTH;
			next.set(Calendar.DAY_OF_MONTH, Math.min(date, next.getActualMaximum(Calendar.DAY_OF_MONTH)));
		} else {
			return null;
		}
		while (!next.after(now)) {
			next.add(step, 1);
			if (step == Calendar.MONTH) {
				next.set(Calendar.DAY_OF_MONTH, Math.min(date, next.getActualMaximum(Calendar.DAY_OF_MONTH)));
			}
		}
		return next.getTime();
	}

	public String getOSNMAPCmd() {
		return "nmap -O -oX -";
	}

	/** The addresses of a comma-separated list, a "*" octet standing for its whole range */
	public ArrayList splitToList(String ipSpec) {
		ArrayList ips = new ArrayList();
		IpExpander expander = IpExpander.getInstance();
		for (String spec : ipSpec.split(",")) {
			spec = spec.trim();
			if (spec.length() == 0) {
				continue;
			}
			String[] octets = spec.split("\\.");
			if (octets.length != 4 || expander.findWildcard(4, octets) == null) {
				ips.add(spec);
				continue;
			}
			for (String ip = expander.expandIp(spec); ip != null; ip = expander.expandIp(ip)) {
				ips.add(ip);
			}
		}
		return ips;
	}

	/** Runs nmap on the addresses: arrAllData the hosts that answered (AssetDiscoveryDTO), arrNotFoundIP the others, arrAllRangeIP all */
	public Hashtable scanIpList(ArrayList ips, String nmapCmd, String type) throws Exception {
		AssetDiscoveryThread adt = AssetDiscoveryThread.getInstance();
		if ("entire".equals(type)) {
			AssetDiscoveryThread.status = "In Progress";
			assetDiscoveryDAO.updateConstantValue("In Progress", "sys_asd", "status");
		}
		AssetDiscoveryThread.iMachineScan = ips.size();
		ArrayList<String> cmd = new ArrayList<String>(Arrays.asList(nmapCmd.split(" ")));
		cmd.addAll(ips);
		Process process = new ProcessBuilder(cmd).start();
		Thread killer = adt.startProcessKiller(process, adt.cmdPromptMonitor);
		NodeList hosts;
		try {
			hosts = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(process.getInputStream()).getElementsByTagName("host");
		} finally {
			killer.interrupt();
		}
		ArrayList found = new ArrayList();
		ArrayList notFound = new ArrayList(ips);
		for (int i = 0; i < hosts.getLength(); i++) {
			Element host = (Element) hosts.item(i);
			if (!"up".equals(attribute(host, "status", "state"))) {
				continue;
			}
			AssetDiscoveryDTO dto = new AssetDiscoveryDTO();
			dto.setStrMacAddress("-");
			dto.setStrManufacturer("-");
			NodeList addresses = host.getElementsByTagName("address");
			for (int a = 0; a < addresses.getLength(); a++) {
				Element address = (Element) addresses.item(a);
				if ("mac".equals(address.getAttribute("addrtype"))) {
					dto.setStrMacAddress(address.getAttribute("addr"));
					dto.setStrManufacturer(address.getAttribute("vendor").length() == 0 ? "-" : address.getAttribute("vendor"));
				} else {
					dto.setStrIPAddress(address.getAttribute("addr"));
				}
			}
			dto.setStrHostName(attribute(host, "hostname", "name"));
			dto.setStrOS(attribute(host, "osmatch", "name"));
			ArrayList protocols = new ArrayList(), ports = new ArrayList(), states = new ArrayList(), services = new ArrayList();
			NodeList portList = host.getElementsByTagName("port");
			for (int p = 0; p < portList.getLength(); p++) {
				Element port = (Element) portList.item(p);
				protocols.add(port.getAttribute("protocol"));
				ports.add(port.getAttribute("portid"));
				states.add(attribute(port, "state", "state"));
				services.add(attribute(port, "service", "name"));
			}
			dto.setArrProtocol(protocols);
			dto.setArrPort(ports);
			dto.setArrState(states);
			dto.setArrService(services);
			found.add(dto);
			notFound.remove(dto.getStrIPAddress());
		}
		Hashtable result = new Hashtable();
		result.put("arrAllData", found);
		result.put("arrNotFoundIP", notFound);
		result.put("arrAllRangeIP", ips);
		return result;
	}

	private String attribute(Element parent, String tag, String name) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "-" : ((Element) nodes.item(0)).getAttribute(name);
	}

	/** Saves a scan of the configured range, ends its "In Progress" status and mails the notification list */
	public void saveEntireScanResults(ArrayList all, ArrayList range, ArrayList notFound, String runTime, String method, String siTime) {
		try {
			assetDiscoveryDAO.lookupDataSource();
			assetDiscoveryDAO.resetLastValues();
			assetDiscoveryDAO.addAssetDataBatch(all, runTime);
			assetDiscoveryDAO.markAsNotFound(notFound, runTime);
			assetDiscoveryDAO.setMacAddressNotFound(range, runTime);
			assetDiscoveryDAO.deleteDuplicateMacAddress(runTime);
			assetDiscoveryDAO.updateAliasAsDeviceName(assetDiscoveryDAO.getAliasAsDeviceName());
		} finally {
			AssetDiscoveryThread.status = "Completed";
			AssetDiscoveryThread.lastRunDate = runTime;
			AssetDiscoveryThread.iMachineScan = 0;
			assetDiscoveryDAO.updateRunStatus(AssetDiscoveryThread.status, runTime);
		}
		ArrayList emails = assetDiscoveryDAO.getEmailList();
		emails.remove("");
		if (!emails.isEmpty()) {
			try {
				new EmailerUtil(new EmailActionDAO().getEmailConfig(), (String[]) emails.toArray(new String[0]), "Asset discovery completed",
						"The asset discovery (" + method + ") of " + siTime + " scanned " + range.size() + " address(es): " + all.size()
								+ " found, " + notFound.size() + " not found.").send();
			} catch (Exception e) {
				Logger.getLogger(AssetDiscovery.class).error("Could not mail the asset discovery notification to " + emails, e);
			}
		}
	}

	/**
	 * Saves a scan of chosen assets (results: their AssetDiscoveryDTOs with address and MAC address): "online" when
	 * found with the same MAC address, "conflict" when another one answers on the address, else "not found"
	 */
	public void savePartScanResults(ArrayList all, ArrayList ips, ArrayList results) {
		for (Object asset : results) {
			AssetDiscoveryDTO dto = (AssetDiscoveryDTO) asset;
			dto.setStrStatus("not found");
			for (int i = 0; all != null && i < all.size(); i++) {
				AssetDiscoveryDTO scanned = (AssetDiscoveryDTO) all.get(i);
				if (scanned.getStrIPAddress().equals(dto.getStrIPAddress())) {
					dto.setStrStatus(scanned.getStrMacAddress().equals(dto.getStrMacAddress()) ? "online" : "conflict");
				}
			}
			dto.setStrHostName(null);
		}
		assetDiscoveryDAO.updateIpAvailabilityBatch(results, all == null ? new ArrayList() : all);
		AssetDiscoveryThread.iMachineScan = 0;
	}
}
