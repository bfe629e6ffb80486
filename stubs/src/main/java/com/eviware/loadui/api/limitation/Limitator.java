// Stands in for the host application's Limitator.
package com.eviware.loadui.api.limitation;

public interface Limitator
{
	boolean isLicenseLimited();

	boolean isWithinLimit( Number val );

	String getViolationMessage( Number val );

	boolean wouldViolate( Number val );

	void notifyUser( Number val, String additionalInfo );
}
