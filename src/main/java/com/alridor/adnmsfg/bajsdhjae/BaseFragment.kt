package com.alridor.adnmsfg.bajsdhjae

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/** Base of the home tabs: inflates the layout, then binds the views and loads the data. */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    open fun setupImageClicks() {}
    open fun onPrepareData() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupImageClicks()
        onPrepareData()
    }
}
