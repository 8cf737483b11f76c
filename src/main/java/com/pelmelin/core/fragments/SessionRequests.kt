@file:JvmName("SessionRequests")

package com.pelmelin.core.fragments

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.repositories.SessionRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import nl.galtatia.mrtd.model.ReadIDSession

/*
 * Runs ScreenFragment's suspending session requests in the owner's lifecycle scope. The callbacks
 * come later on the main thread, never during the call, and not at all once the owner is
 * destroyed.
 */

internal fun retrieveSession(
    owner: LifecycleOwner,
    repository: SessionRepository,
    onResult: (ReadIDSession?) -> Unit,
    onError: (Throwable) -> Unit,
) {
    owner.lifecycleScope.launch(Dispatchers.Main) {
        val session = try {
            repository.retrieveSession()
        } catch (e: Exception) {
            if (isActive) onError(e)
            return@launch
        }
        if (isActive) onResult(session)
    }
}

internal fun commitSession(
    owner: LifecycleOwner,
    repository: SessionRepository,
    session: ReadIDSession,
    flow: Flow,
    onResult: (ReadIDSession?) -> Unit,
    onError: (Throwable) -> Unit,
) {
    owner.lifecycleScope.launch(Dispatchers.Main) {
        val committed = try {
            repository.commitSession(session, flow)
        } catch (e: Exception) {
            if (isActive) onError(e)
            return@launch
        }
        if (isActive) onResult(committed)
    }
}
