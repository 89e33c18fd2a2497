/*
 * Looks up one mgmt_port row by id and maps it into a MgmtPortDTO, with the protocol upper-cased.
 */
package com.lanverix.logradarweb.struts2.dao;

import com.lanverix.logradarweb.struts2.common.BaseDAO;
import com.lanverix.logradarweb.struts2.dto.MgmtPortDTO;

public class PortActionDAO extends BaseDAO
{
	private final static String SELECT_PORT = "SELECT id, protocol, port FROM mgmt_port WHERE id = ?";

	/** The port row of the id, null when there is none */
	public MgmtPortDTO findPortById(String pid)
	{
		MgmtPortDTO dto = null;
		// Each matching row overwrites dto, so the last row wins. No rows leaves the result null.
		for (String[] row : rows(SELECT_PORT, pid))
		{
			dto = new MgmtPortDTO();
			dto.setId(Integer.parseInt(row[0]));
			dto.setProtocol(row[1].toUpperCase());
			dto.setPort(row[2]);
		}
		return dto;
	}
}
