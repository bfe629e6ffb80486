// Stands in for the host application's licence limits.
package com.smartbear.ready.license.loadui;

import com.smartbear.ready.license.LicenseInfo;

public interface LoadUILicenseInfo extends LicenseInfo
{
	long getTimeLimit();

	long getVuLimit();

	long getAgentLimit();

	long getRawDataLimit();

	String getAgentLimitMessage();

	String getRawDataLimitMessage();
}
