package providers

import com.pelmelin.core.ServiceLocator
import nextscreen.NextScreenDeterminer

/** Builds the use cases the view models take, from the repositories of [ServiceLocator]. */
object UseCaseProvider {

    /** The use case that decides the screen after the VIZ scan or confirmation. */
    fun nextScreenDeterminer(): NextScreenDeterminer = NextScreenDeterminer(
        ServiceLocator.INSTANCE.readIDDataRepository,
        ServiceLocator.INSTANCE.fragmentClassRepository,
        ServiceLocator.INSTANCE.instructionsRepository,
        ServiceLocator.INSTANCE.sessionRepository,
    )
}
