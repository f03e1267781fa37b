package com.dordavia.model;

/**
 * The cloud music library's authorization, as handed to the music panel.
 */
public class CloudAuthorizationInfo {
}
