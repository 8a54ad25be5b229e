/*
 * Builds the object graph from the app-wide, activity, screen-listing and dagger-android modules,
 * and fills the injected members of the application passed to inject.
 */
package com.soldelio.di

import android.app.Application
import com.soldelio.lib.SoldelioApp
import dagger.Component
import dagger.android.AndroidInjectionModule

/**
 * The app component; DaggerSoldelioAppComponent implements it.
 */
@Component(modules = [AndroidInjectionModule::class, SoldelioAppModule::class, BaseLzActivityModule::class, BindingModule::class])
interface SoldelioAppComponent {
    fun inject(application: Application)

    fun inject(app: SoldelioApp)
}
