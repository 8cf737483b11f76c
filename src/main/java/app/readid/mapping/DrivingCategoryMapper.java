/*
 * A shared one-argument function object that maps a CategoryInfo to its driving category string,
 * or null for a null input; joinDrivingCategories uses it as its map step.
 */
package app.readid.mapping;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import nl.galtatia.mrtd.model.CategoryInfo;

final class DrivingCategoryMapper extends Lambda<String> implements Function1<CategoryInfo, String> {
    public static final DrivingCategoryMapper INSTANCE = new DrivingCategoryMapper();

    DrivingCategoryMapper() {
        super(1);
    }

    @Override
    public final String invoke(CategoryInfo categoryInfo) {
        return categoryInfo == null ? null : categoryInfo.getDrivingCategory();
    }
}
