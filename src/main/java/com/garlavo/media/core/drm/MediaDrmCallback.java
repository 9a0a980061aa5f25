package com.garlavo.media.core.drm;

import android.media.MediaDrm;

import java.io.IOException;
import java.util.UUID;

/**
 * Carries the DRM provisioning and key requests of the engine to a licence server.
 */
public interface MediaDrmCallback {

    byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws IOException;

    byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws IOException;
}
