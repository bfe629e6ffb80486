// Stands in for the host application's LicenseManagerService.
package com.smartbear.ready.license.api;

import com.smartbear.ready.license.LicenseInfo;

public interface LicenseManagerService
{
	LicenseInfo getLicenseInfo();
}
