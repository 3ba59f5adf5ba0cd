/*
 * Holds one unit's ID and version plus the local sub-repository paths that generateCompositeRepo
 * feeds into the composite repository; getLocalSubRepos returns a copy, and toString joins ID and
 * version as "a.b_1.0".
 */
package com.zallador.designertools.bulkinstaller;

import java.util.ArrayList;
import java.util.List;

class IU
{
	private String m_strIuId;
	private String m_strVersion;
	private List<String> m_lstLocalSubRepos = new ArrayList<String>();

	String getName()
	{
		return m_strIuId;
	}
	IU()
	{
	}
	IU(String strIuId, String strVersion)
	{
		m_strIuId = strIuId;
		m_strVersion = strVersion;
	}

	String getVersion()
	{
		return m_strVersion;
	}
	void setVersion(String strVersion)
	{
		this.m_strVersion = strVersion;
	}
	void setName(String strIuId)
	{
		this.m_strIuId = strIuId;
	}
	void addLocalSubRepo(String strLocalSubRepo)
	{
		m_lstLocalSubRepos.add(strLocalSubRepo);
	}
	List<String> getLocalSubRepos()
	{
		return new ArrayList<String>(m_lstLocalSubRepos);
	}
	@Override
	public String toString()
	{
		return m_strIuId + '_' + m_strVersion;
	}
}
