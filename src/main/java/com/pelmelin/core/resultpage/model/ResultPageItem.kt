package com.pelmelin.core.resultpage.model

/**
 * One row of a result page. ResultPageAdapter picks the row's delegate by the item's exact class.
 */
abstract class ResultPageItem
