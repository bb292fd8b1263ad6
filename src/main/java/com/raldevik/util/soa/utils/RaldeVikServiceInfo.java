package com.raldevik.util.soa.utils;

import com.raldevik.util.UUID;

/**
 * Describes the service that owns a datastore.
 */
public interface RaldeVikServiceInfo {

    UUID getReplicateUUID();
}
