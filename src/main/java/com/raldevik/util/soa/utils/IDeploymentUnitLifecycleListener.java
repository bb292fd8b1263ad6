package com.raldevik.util.soa.utils;

/**
 * Is told about the lifecycle of a deployment unit.
 */
public interface IDeploymentUnitLifecycleListener {
}
