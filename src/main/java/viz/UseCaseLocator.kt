package viz

import nextscreen.BuildVIZResultDataPageForCNISDataUseCase
import nextscreen.BuildVIZResultDataPageForEDLDataUseCase
import nextscreen.BuildVIZResultDataPageForTDDataUseCase
import nextscreen.BuildVIZResultPhotosPageUseCase

/**
 * Makes the use cases that build the VIZ result pages, for the page view models' defaults.
 */
object UseCaseLocator {
    fun buildVIZResultDataPageForTDDataUseCase() = BuildVIZResultDataPageForTDDataUseCase()
    fun buildVIZResultDataPageForCNISDataUseCase() = BuildVIZResultDataPageForCNISDataUseCase()
    fun buildVIZResultDataPageForEDLDataUseCase() = BuildVIZResultDataPageForEDLDataUseCase()
    fun buildVIZResultPhotosPageUseCase() = BuildVIZResultPhotosPageUseCase()
}
