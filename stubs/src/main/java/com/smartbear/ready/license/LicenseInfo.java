// Stands in for the host application's LicenseInfo.
package com.smartbear.ready.license;

public interface LicenseInfo
{
	String getLicenseId();

	boolean isTrial();
}
