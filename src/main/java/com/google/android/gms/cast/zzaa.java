/*
 * Completion listener for stopping the remote display. It logs the outcome through zzdv. On
 * failure it also reports a Status built with code 2202 to the callbacks held in zzepa, if any. It
 * then calls access$6900 with null in both cases.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService service;

    zzaa(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
        this.service = castRemoteDisplayLocalService;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            this.service.zzdv("remote display stopped");
        } else {
            this.service.zzdv("Unable to stop the remote display, result unsuccessful");
            CastRemoteDisplayLocalService.Callbacks callbacks =
                    (CastRemoteDisplayLocalService.Callbacks) this.service.zzepa.get();
            if (callbacks != null) {
                callbacks.onRemoteDisplaySessionError(new Status(2202));
            }
        }
        // This step runs whether the task succeeded or failed.
        CastRemoteDisplayLocalService.access$6900(this.service, null);
    }
}
