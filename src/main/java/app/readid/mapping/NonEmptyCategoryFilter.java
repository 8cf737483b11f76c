/*
 * A predicate that keeps a CategoryInfo only when it is non-null and has a non-empty issuance date
 * or a non-empty expiry date; with issuance "" and expiry null it yields false.
 */
package app.readid.mapping;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import nl.galtatia.mrtd.model.CategoryInfo;

final class NonEmptyCategoryFilter extends Lambda<Boolean> implements Function1<CategoryInfo, Boolean> {
    public static final NonEmptyCategoryFilter INSTANCE = new NonEmptyCategoryFilter();

    NonEmptyCategoryFilter() {
        super(1);
    }

    @Override
    public final Boolean invoke(CategoryInfo categoryInfo) {
        return Boolean.valueOf((categoryInfo == null || ((categoryInfo.getDateOfIssuance() == null || categoryInfo.getDateOfIssuance().length() == 0) && (categoryInfo.getDateOfExpiry() == null || categoryInfo.getDateOfExpiry().length() == 0))) ? false : true);
    }
}
