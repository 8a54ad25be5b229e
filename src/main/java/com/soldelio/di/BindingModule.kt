/*
 * Lists each screen that dagger-android can inject. Each abstract method stands for one screen's
 * injector, whose subcomponent sees the parent component's bindings.
 */
package com.soldelio.di

import com.soldelio.ui.MainActivity
import com.soldelio.ui.PropertiesHolderActivity
import com.soldelio.ui.RemoteAssistanceActivity
import com.soldelio.ui.routing.RoutingFragment
import com.soldelio.ui.routing.RoutingHolderActivity
import com.soldelio.ui.routing.RoutingModule
import dagger.Module
import dagger.android.ContributesAndroidInjector

/**
 * The screens injected through dagger-android; DaggerSoldelioAppComponent holds one subcomponent
 * per entry.
 */
@Module
abstract class BindingModule {

    @ContributesAndroidInjector
    internal abstract fun contributeMainActivityInjector(): MainActivity

    @ContributesAndroidInjector
    internal abstract fun contributeRoutingHolderActivityInjector(): RoutingHolderActivity

    @ContributesAndroidInjector
    internal abstract fun contributeRemoteAssistanceActivityInjector(): RemoteAssistanceActivity

    @ContributesAndroidInjector
    internal abstract fun contributePropertiesHolderActivityInjector(): PropertiesHolderActivity

    /**
     * Only RoutingFragment also gets RoutingModule, whose bindings are visible only while
     * injecting that fragment; the other screens use just the app component's modules.
     */
    @ContributesAndroidInjector(modules = [RoutingModule::class])
    abstract fun providesRoutingFragmentInjector(): RoutingFragment
}
