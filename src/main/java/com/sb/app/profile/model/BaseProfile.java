package com.sb.app.profile.model;

/**
 * Base model for profile lists.
 * BaseProfile will be extended by
 * ProtocolProfile, ProfileGroup and AccountProfile
 */

public abstract class BaseProfile {

}
