package com.adcolony.sdk;

/** Stand-in for the AdColony SDK's zone, which no registry serves. */
public class AdColonyZone {
}
