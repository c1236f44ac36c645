package com.g3cloud.application.operation.open;

/**
 * Stand-in: the host platform's open operation package, which the "O" trigger template imports
 * whole. Empty, so that the package exists.
 */
public class OperationOpenPackageStandIn {
}
