/*
 * Binds RoutingFragment as the routing view and builds a RoutingPresenter on that same view.
 */
package com.soldelio.ui.routing

import dagger.Module
import dagger.Provides

@Module
class RoutingModule{
  @Provides
  fun provideRoutingView(routingFragment: RoutingFragment): RoutingContract.View {
    return routingFragment
  }

  @Provides
  fun provideRoutingPresenter(routingView: RoutingContract.View): RoutingContract.Presenter {
    return RoutingPresenter(routingView)
  }


}
