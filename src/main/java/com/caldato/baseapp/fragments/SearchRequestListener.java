/*
 * Callback contract for hosts of SearchRequestFragment and FreshlyPickedRequestFragment, receiving
 * results or an error object.
 */
package com.caldato.baseapp.fragments;

import com.caldato.baseapp.sqlite.model.PageModel;
import com.caldato.baseapp.sqlite.model.SearchModel;

public interface SearchRequestListener
{
    void searchResult(final SearchModel searchModel, final PageModel pageModel);
    void searchError(final Object error);
}
