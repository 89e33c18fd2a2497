/*
 * Shows and saves the hostname-resolution options and the list of intranet IPs. Settings are read
 * from IntranetActionDAO by numeric code: the two resolve flags are applied to the form fields,
 * and the IP list is stored as one comma-separated string that is split into ips. save_ip joins
 * the submitted ipselect entries, saves them, tells the collector service over RMI to refresh, and
 * in its finally block reloads everything from the store, so the page shows what was actually
 * persisted. Every path fills the "no"/"yes" option lists through initResolveOptions before the
 * page renders.
 */
package com.lanverix.logradarweb.struts2.action;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.dao.IntranetActionDAO;
import com.lanverix.rmi.RMIServiceLocator;
import com.lanverix.rmi.interfaces.CollectorMgmtInterface;

import java.util.ArrayList;
import java.util.Hashtable;

public class IntranetAction extends CustomSupport
{
    IntranetActionDAO intranetDao = new IntranetActionDAO();

    /**
     * The trimmed addresses shown on the page, replaced wholesale by loadIntranetSettings and
     * save_ip.
     */
    private ArrayList ips = new ArrayList();
    private ArrayList resolveInternal;
    private ArrayList resolveExternal;

    /** The ip to be added to the select box. */
    private String iptxt = "";

    /**
     * The current select option of Resolve Internal Hostnames:
     * "yes"=resolve or "no" = disable
     */
    private String resolveInternalSelect = "";

    /**
     * The current select option of Resolve External Hostnames:
     * "yes"=resolve or "no" = disable
     */
    private String resolveExternalSelect = "";

    /**
     * The addresses submitted by the form; save_ip saves exactly this list.
     */
    private ArrayList ipselect = new ArrayList();
    /**
     * Set to "5" whenever the settings are refreshed.
     */
    private String wizardStep;

    /**
     * Main method called by Struts2.
     */
    public String execute() throws Exception 
    {
    	if (getTask() != null) {
    		return invokeTaskMethod(getTask());
    	} else {
    		return view();
    	}
    }

    /**
     * Method called by Struts2 to Display the intranet.
     */
    public String view () throws Exception {
    	try {
    		resultName = "do_view_intranet";

            // Options are built before settings load, so the select lists exist even if loading
            // then throws.
            initResolveOptions();
            loadIntranetSettings();
            
    	} catch (Exception e) {
    		Logger.getLogger(IntranetAction.class).error("Error occured in view method.", e);
    	}
        writeToAuditTrail(getText("at.view.intranet.page"));
        
    	return resultName;
    }

    public String refresh_intranet_content () throws Exception {
        // Refresh intranet content from database.
        try {
            resultName = "do_view_intranet";

            initResolveOptions();
            loadIntranetSettings();
            // Reached only when both loads succeed, because an exception jumps to the catch first.
            setWizardStep("5");

        } catch (Exception e) {
            Logger.getLogger(IntranetAction.class).error("Error occured in refresh_intranet_content method.", e);
        }
        return resultName;
    }

    public void initResolveOptions(){
        try
        {
            // Each call builds new lists, so calling it several times per request, as save_ip
            // does, never duplicates the "no" and "yes" entries.
            setResolveInternal(new ArrayList());
            getResolveInternal().add("no");
            getResolveInternal().add("yes");
            setResolveInternal(getResolveInternal());

            setResolveExternal(new ArrayList());
            getResolveExternal().add("no");
            getResolveExternal().add("yes");
            setResolveExternal(getResolveExternal());
        } catch (Exception e){
        	Logger.getLogger(IntranetAction.class).error("Error occured in initFormIp method.", e);
        }
    }

    public void loadIntranetSettings() throws Exception {
        // Setting codes: 1 = resolve internal, 2 = resolve external, 3 = IP list.
        Hashtable hashtable = new Hashtable();
        // The keys match the field names resolveInternalSelect and resolveExternalSelect, which
        // applyParameters is given to set.
        hashtable.put("resolveInternalSelect", intranetDao.getIntranetSetting(IntranetActionDAO.RESOLVE_INTERNAL));
        hashtable.put("resolveExternalSelect", intranetDao.getIntranetSetting(IntranetActionDAO.RESOLVE_EXTERNAL));
        applyParameters(hashtable);
        
        String[] ips = intranetDao.getIntranetSetting(IntranetActionDAO.INTRANET_IP).split(",");
        ArrayList ipsArray = new ArrayList();
        for (int i=0; i<ips.length; i++){
            if (!ips[i].equals(""))
                ipsArray.add(ips[i].trim());
        }

        setIps(ipsArray);
    }

    public String save_ip() throws Exception
    {
        try {
            initResolveOptions();

            // ips shows the submitted selection until the finally block reloads it from the store.
            setIps(getIpselect());
            // ArrayList.toString gives "[a, b]", so stripping the brackets leaves "a, b", the
            // comma-separated form that loadIntranetSettings splits and trims; an empty selection
            // stores "".
            String allIPS = getIpselect().toString().replace("[","").replace("]", "");
            // A false result from the DAO sets the error message, and the collector is not
            // notified.
            if(intranetDao.saveIntranetSettings(getResolveInternalSelect(), getResolveExternalSelect(), allIPS)) {
                setRequestMsg(getText("msg.intranet.saved"));
                writeToAuditTrail(getText("at.update.intranet.settings", new String [] {getResolveInternalSelect(), getResolveExternalSelect(), allIPS}));
            } else {
                setRequestErrorMsg(getText("msg.intranet.not.saved"));
                return "do_view_intranet";
            }

            try {
                // Runs in its own try, so a failed lookup or refresh is only logged and does not
                // undo the save or its message.
                CollectorMgmtInterface cmi = (CollectorMgmtInterface) RMIServiceLocator.getInstance().lookupService(CollectorMgmtInterface.class);

                if (cmi != null)
                    cmi.updateIntranetSetting();
            } catch (Exception e) {
            	Logger.getLogger(IntranetAction.class).error("Error occured when CollectorMgmtInterface updated intranet setting in save_ip method.", e);
            }

        } catch (Exception e) {
            Logger.getLogger(IntranetAction.class).error("Error occured when updating intranet settings.[Resolve Internal: " +
                    getResolveInternalSelect() + ", Resolve External: " + getResolveExternalSelect() +
                    ", IP(s): " + ips + "].", e);
            setRequestErrorMsg(getText("msg.intranet.not.saved"));

        } finally {
            try {
                // Reloads from the store whether or not the save succeeded, so the page never
                // shows unsaved values; a failure here is only logged.
                initResolveOptions();
                loadIntranetSettings();
            } catch (Exception e) {
                Logger.getLogger(IntranetAction.class).error("Error occured in save_ip method's finally block.[Resolve Internal: " +
                        getResolveInternalSelect() + ", Resolve External: " + getResolveExternalSelect() +
                        ", IP(s): " + ips + "].", e);
            }
        }

        // Always returns the view result, whether or not the save succeeded.
        return "do_view_intranet";
    }

    public ArrayList getIps() {
        return ips;
    }

    public void setIps(ArrayList ips) {
        this.ips = ips;
    }

    public ArrayList getResolveInternal() {
        return resolveInternal;
    }

    public void setResolveInternal(ArrayList resolveInternal) {
        this.resolveInternal = resolveInternal;
    }

    public ArrayList getResolveExternal() {
        return resolveExternal;
    }

    public void setResolveExternal(ArrayList resolveExternal) {
        this.resolveExternal = resolveExternal;
    }

    public String getIptxt() {
        return iptxt;
    }

    public void setIptxt(String iptxt) {
        this.iptxt = iptxt;
    }

    public String getResolveInternalSelect() {
        return resolveInternalSelect;
    }

    public void setResolveInternalSelect(String resolveInternalSelect) {
        this.resolveInternalSelect = resolveInternalSelect;
    }

    public String getResolveExternalSelect() {
        return resolveExternalSelect;
    }

    public void setResolveExternalSelect(String resolveExternalSelect) {
        this.resolveExternalSelect = resolveExternalSelect;
    }

    public ArrayList getIpselect() {
        return ipselect;
    }

    public void setIpselect(ArrayList ipselect) {
        this.ipselect = ipselect;
    }

	public String getWizardStep() {
		return wizardStep;
	}

	public void setWizardStep(String wizardStep) {
		this.wizardStep = wizardStep;
	}

}
