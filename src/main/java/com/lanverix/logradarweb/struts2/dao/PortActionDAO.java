package com.lanverix.logradarweb.struts2.dao;

import com.lanverix.logging.core.Logger;
import com.lanverix.logradarweb.struts2.common.BaseDAO;
import com.lanverix.logradarweb.struts2.dto.MgmtPortDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PortActionDAO extends BaseDAO
{
	private final static String SELECT_PORT = "SELECT id, protocol, port FROM mgmt_port WHERE id = ?";

	/** The port row of the id, null when there is none */
	public MgmtPortDTO findPortById(String pid)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		MgmtPortDTO dto = null;
		try
		{
			ensureConnection();
			ps = connection.prepareStatement(SELECT_PORT);
			ps.setString(1, pid);
			rs = ps.executeQuery();
			if (rs.next())
			{
				dto = new MgmtPortDTO();
				dto.setId(rs.getInt(1));
				dto.setProtocol(rs.getString(2).toUpperCase());
				dto.setPort(rs.getString(3));
			}
		}
		catch (SQLException e)
		{
			Logger.getLogger(PortActionDAO.class).error("Error occured when retrieving port [ID: " + pid + "].", e);
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(ps);
			closeConnection();
		}
		return dto;
	}
}
