package com.g3cloud.dbu.oltp;

/**
 * Stand-in: the host platform's data access package, which tenant templates import whole. Empty,
 * so that the package exists.
 */
public class OltpPackageStandIn {
}
