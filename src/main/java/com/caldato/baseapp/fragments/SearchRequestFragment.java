/*
 * Runs a paged search for a query and passes the resulting SearchModel and PageModel to a host
 * implementing SearchRequestListener. getRequest chooses between a shared-search request and a
 * plain one by the query's prefix, and the factory always disables the progress dialog.
 */
package com.caldato.baseapp.fragments;

import android.app.Activity;
import android.os.Bundle;

import com.caldato.baseapp.http.HTTPServiceProxy;
import com.caldato.baseapp.http.impl.BaseHTTPRequest;
import com.caldato.baseapp.http.impl.SearchRequest;
import com.caldato.baseapp.http.impl.SearchSharedRequest;
import com.caldato.baseapp.sqlite.model.PageModel;
import com.caldato.baseapp.sqlite.model.SearchModel;

public class SearchRequestFragment extends RequestFragment
{

    /**
     * Queries starting with this prefix are routed to SearchSharedRequest, which receives the full
     * query with the prefix still on it.
     */
    public static final String SEARCH_PREFIX_SHARED = "edamam-search://";

    private static final String ARG_PAGE = "ARG_PAGE";
    private static final String ARG_SEARCH_ID = "ARG_SEARCH_ID";
    private static final String ARG_SEARCH = "ARG_SEARCH";
    private static final String ARG_TOKEN = "ARG_TOKEN";


    public static RequestFragment newInstance(long page, long searchId, final String search,
                                              final String token)
    {
        SearchRequestFragment srf = new SearchRequestFragment();
        final Bundle b = new Bundle();
        b.putLong(ARG_PAGE, page);
        // A null token is left out of the Bundle, and getString then returns null, so the requests
        // receive the same value either way.
        if (token != null)
            b.putString(ARG_TOKEN,token);
        b.putLong(ARG_SEARCH_ID, searchId);
        b.putString(ARG_SEARCH, search);
        b.putBoolean(ARG_NO_DIALOG,true);
        srf.setArguments(b);
        return srf;
    }

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
        if(!(activity instanceof SearchRequestListener))
            throw new RuntimeException("Wrong interface type");
    }

    @Override
    protected BaseHTTPRequest getRequest(final Bundle args)
    {
        final String searchQuery =  args.getString(ARG_SEARCH);

        // A null query skips the prefix check and goes to SearchRequest. For example, with page 2
        // and a query beginning with the prefix, SearchSharedRequest gets 2, the search id, the
        // whole query and the token.
        if(searchQuery != null && searchQuery.startsWith(SEARCH_PREFIX_SHARED))
            return new SearchSharedRequest(args.getLong(ARG_PAGE),
                    args.getLong(ARG_SEARCH_ID), searchQuery, args.getString(ARG_TOKEN));
        else
            return new SearchRequest(args.getLong(ARG_PAGE), args.getLong(ARG_SEARCH_ID),
                    searchQuery, args.getString(ARG_TOKEN));
    }

    @Override
    public void onServiceResponse(final String dialogTag,
                                  final HTTPServiceProxy sender,
                                  final Object response)
    {
        // A non-null response is expected to be an Object array holding the SearchModel at index 0
        // and the PageModel at index 1; null is reported through searchError with a null error.
        if(response == null)
            ((SearchRequestListener)getActivity()).searchError(null);
        else
            ((SearchRequestListener)getActivity()).searchResult(
                    (SearchModel)((Object[])response)[0],
                    (PageModel)((Object[])response)[1]);
    }

    @Override
    protected void onError(String dialogTag, HTTPServiceProxy sender, Object error)
    {
        ((SearchRequestListener)getActivity()).searchError(error);
    }

    @Override
    protected void onSystemError(String dialogTag, HTTPServiceProxy sender, Exception ex)
    {
        ((SearchRequestListener)getActivity()).searchError(ex);
    }
}
