/* Stand-in for the com.obrobex funny-ad SDK, which no registry serves: an effect for the ad view (none here). */
package com.obrobex.funnyad.effects;

public interface d {
}
