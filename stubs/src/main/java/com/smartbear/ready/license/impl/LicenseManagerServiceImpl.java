// Stands in for the host application's licence server: it never has a licence to give.
package com.smartbear.ready.license.impl;

import com.smartbear.ready.license.LicenseInfo;
import com.smartbear.ready.license.api.LicenseManagerService;

public class LicenseManagerServiceImpl implements LicenseManagerService
{
	@Override
	public LicenseInfo getLicenseInfo()
	{
		return null;
	}
}
