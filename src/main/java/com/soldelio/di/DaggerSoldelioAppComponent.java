/*
 * Builds the app's dependency graph for dagger.android: a root component that gives the
 * application a dispatching injector, plus five subcomponent factories, each keyed by the class it
 * injects. When a RoutingFragment or one of the four activities asks to be injected, the
 * dispatching injector looks up its class in the map. It asks the matching provider for a fresh
 * factory, creates a subcomponent around that instance and injects it. Each of the four activities
 * receives another dispatching injector for its fragments, which is how a RoutingFragment reaches
 * its own subcomponent and gets a presenter wired to a view over that same fragment. Nothing is
 * cached: injectors, factories, modules, presenters and views are made anew on each request.
 */
package com.soldelio.di;

import android.app.Application;

import com.google.common.collect.ImmutableMap;
import com.soldelio.lib.SoldelioApp;
import com.soldelio.lib.SoldelioApp_MembersInjector;
import com.soldelio.ui.MainActivity;
import com.soldelio.ui.MainActivity_MembersInjector;
import com.soldelio.ui.PropertiesHolderActivity;
import com.soldelio.ui.PropertiesHolderActivity_MembersInjector;
import com.soldelio.ui.RemoteAssistanceActivity;
import com.soldelio.ui.RemoteAssistanceActivity_MembersInjector;
import com.soldelio.ui.routing.RoutingContract;
import com.soldelio.ui.routing.RoutingFragment;
import com.soldelio.ui.routing.RoutingFragment_MembersInjector;
import com.soldelio.ui.routing.RoutingHolderActivity;
import com.soldelio.ui.routing.RoutingHolderActivity_MembersInjector;
import com.soldelio.ui.routing.RoutingModule;
import com.soldelio.ui.routing.RoutingModule_ProvideRoutingPresenterFactory;
import com.soldelio.ui.routing.RoutingModule_ProvideRoutingViewFactory;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;

import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

public final class DaggerSoldelioAppComponent {
  private DaggerSoldelioAppComponent() {}

  /**
   * The returned builder accepts modules only to null-check them; build() never passes them on.
   */
  public static Builder builder() {
    return new Builder();
  }

  /** Creates a new instance of {@link SoldelioAppComponent} with the default arguments. */
  public static SoldelioAppComponent create() {
    return new Builder().build();
  }

  public static final class Builder {
    private Builder() {}

    /** @deprecated This module is declared, but an instance is not used in the component. */
    @Deprecated
    public Builder soldelioAppModule(SoldelioAppModule soldelioAppModule) {
      // A null module throws NullPointerException; a non-null one is dropped, because the
      // component creates what it needs itself, such as a new RoutingModule for each
      // RoutingFragment subcomponent.
      Preconditions.checkNotNull(soldelioAppModule);
      return this;
    }

    /** @deprecated This module is declared, but an instance is not used in the component. */
    @Deprecated
    public Builder baseLzActivityModule(BaseLzActivityModule baseLzActivityModule) {
      // Same rule as above: checked for null, then discarded.
      Preconditions.checkNotNull(baseLzActivityModule);
      return this;
    }

    /**
     * Each call yields an independent component with its own providers, so two built components
     * share nothing.
     */
    public SoldelioAppComponent build() {
      return new SoldelioAppComponentImpl();
    }
  }

  /**
   * Root component; its five provider fields are filled once by initialize() and then read each
   * time a dispatching injector is assembled.
   */
  private static final class SoldelioAppComponentImpl implements SoldelioAppComponent {
    /**
     * Provider of new RoutingFragment subcomponent factories; null until initialize() runs, like
     * the four fields below.
     */
    private Provider routingFragmentSubcomponentFactoryProvider;

    private Provider mainActivitySubcomponentFactoryProvider;

    private Provider routingHolderActivitySubcomponentFactoryProvider;

    private Provider remoteAssistanceActivitySubcomponentFactoryProvider;

    private Provider propertiesHolderActivitySubcomponentFactoryProvider;

    /**
     * Self-reference captured by the anonymous providers, so every factory they create points back
     * to this component.
     */
    private final SoldelioAppComponentImpl soldelioAppComponentImpl = this;

    private SoldelioAppComponentImpl() {

      // Must run in the constructor: the injector map reads the provider fields, and Guava's
      // ImmutableMap.of throws NullPointerException on a null value, so any injection before this
      // step would fail.
      initialize();

    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // Each get() returns a new factory object. The map holds these providers rather than
      // factories, so a factory is only made when an instance of the keyed class is injected.
      this.routingFragmentSubcomponentFactoryProvider = new Provider() {
        @Override
        public BindingModule_ProvidesRoutingFragmentInjector.RoutingFragmentSubcomponent.Factory get() {
          return new RoutingFragmentSubcomponentFactory(soldelioAppComponentImpl);
        }
      };;
      this.mainActivitySubcomponentFactoryProvider = new Provider() {
        @Override
        public BindingModule_ContributeMainActivityInjector$app_prodRelease.MainActivitySubcomponent.Factory get() {
          return new MainActivitySubcomponentFactory(soldelioAppComponentImpl);
        }
      };;
      this.routingHolderActivitySubcomponentFactoryProvider = new Provider() {
        @Override
        public BindingModule_ContributeRoutingHolderActivityInjector$app_prodRelease.RoutingHolderActivitySubcomponent.Factory get() {
          return new RoutingHolderActivitySubcomponentFactory(soldelioAppComponentImpl);
        }
      };;
      this.remoteAssistanceActivitySubcomponentFactoryProvider = new Provider() {
        @Override
        public BindingModule_ContributeRemoteAssistanceActivityInjector$app_prodRelease.RemoteAssistanceActivitySubcomponent.Factory get() {
          return new RemoteAssistanceActivitySubcomponentFactory(soldelioAppComponentImpl);
        }
      };;
      this.propertiesHolderActivitySubcomponentFactoryProvider = new Provider() {
        @Override
        public BindingModule_ContributePropertiesHolderActivityInjector$app_prodRelease.PropertiesHolderActivitySubcomponent.Factory get() {
          return new PropertiesHolderActivitySubcomponentFactory(soldelioAppComponentImpl);
        }
      };;
    }

    /**
     * Injection through the plain Application type does nothing. Only the SoldelioApp overload
     * fills fields.
     */
    @Override
    public void inject(Application application) {}

    @Override
    public void inject(SoldelioApp app) {
      injectSoldelioApp(app);
    }

    /**
     * Only the activity dispatching injector is set. Any other field of SoldelioApp stays
     * untouched by this component.
     */
    private SoldelioApp injectSoldelioApp(SoldelioApp instance) {
      SoldelioApp_MembersInjector.injectActivityDispatchingAndroidInjector(instance, dispatchingAndroidInjectorOfObject());
      return instance;
    }

    private DispatchingAndroidInjector<Object> dispatchingAndroidInjectorOfObject() {
      // Builds a new DispatchingAndroidInjector on every call from the five class-keyed providers
      // and an empty string-keyed map. As a result the app, each activity and each separate call
      // hold distinct injectors over the same providers.
      return DispatchingAndroidInjector_Factory.newInstance(mapOfClassOfAndProviderOfAndroidInjectorFactoryOf(), ImmutableMap.of());
    }

    private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> mapOfClassOfAndProviderOfAndroidInjectorFactoryOf() {
      // Exactly five keys, one per subcomponent, and an instance whose class is not among them
      // finds no factory. For example, injecting a RoutingFragment looks up RoutingFragment.class
      // and reaches routingFragmentSubcomponentFactoryProvider.
      return ImmutableMap.<Class<?>, Provider<AndroidInjector.Factory<?>>>of(RoutingFragment.class, routingFragmentSubcomponentFactoryProvider, MainActivity.class, mainActivitySubcomponentFactoryProvider, RoutingHolderActivity.class, routingHolderActivitySubcomponentFactoryProvider, RemoteAssistanceActivity.class, remoteAssistanceActivitySubcomponentFactoryProvider, PropertiesHolderActivity.class, propertiesHolderActivitySubcomponentFactoryProvider);
    }
  }

  /**
   * Creates the RoutingFragment subcomponent and gives each one its own new RoutingModule.
   */
  private static final class RoutingFragmentSubcomponentFactory implements BindingModule_ProvidesRoutingFragmentInjector.RoutingFragmentSubcomponent.Factory {
    private final SoldelioAppComponentImpl soldelioAppComponentImpl;

    private RoutingFragmentSubcomponentFactory(SoldelioAppComponentImpl soldelioAppComponentImpl) {
      this.soldelioAppComponentImpl = soldelioAppComponentImpl;
    }

    @Override
    public BindingModule_ProvidesRoutingFragmentInjector.RoutingFragmentSubcomponent create(RoutingFragment seed) {
      // A null fragment throws NullPointerException before any module is made.
      Preconditions.checkNotNull(seed);
      return new RoutingFragmentSubcomponentImpl(soldelioAppComponentImpl, new RoutingModule(), seed);
    }
  }

  private static final class MainActivitySubcomponentFactory implements BindingModule_ContributeMainActivityInjector$app_prodRelease.MainActivitySubcomponent.Factory {
    private final SoldelioAppComponentImpl soldelioAppComponentImpl;

    private MainActivitySubcomponentFactory(SoldelioAppComponentImpl soldelioAppComponentImpl) {
      this.soldelioAppComponentImpl = soldelioAppComponentImpl;
    }

    @Override
    public BindingModule_ContributeMainActivityInjector$app_prodRelease.MainActivitySubcomponent create(MainActivity seed) {
      // A null activity throws NullPointerException; the three other activity factories below
      // follow the same pattern.
      Preconditions.checkNotNull(seed);
      return new MainActivitySubcomponentImpl(soldelioAppComponentImpl, seed);
    }
  }

  private static final class RoutingHolderActivitySubcomponentFactory implements BindingModule_ContributeRoutingHolderActivityInjector$app_prodRelease.RoutingHolderActivitySubcomponent.Factory {
    private final SoldelioAppComponentImpl soldelioAppComponentImpl;

    private RoutingHolderActivitySubcomponentFactory(SoldelioAppComponentImpl soldelioAppComponentImpl) {
      this.soldelioAppComponentImpl = soldelioAppComponentImpl;
    }

    @Override
    public BindingModule_ContributeRoutingHolderActivityInjector$app_prodRelease.RoutingHolderActivitySubcomponent create(
        RoutingHolderActivity seed) {
      Preconditions.checkNotNull(seed);
      return new RoutingHolderActivitySubcomponentImpl(soldelioAppComponentImpl, seed);
    }
  }

  private static final class RemoteAssistanceActivitySubcomponentFactory implements BindingModule_ContributeRemoteAssistanceActivityInjector$app_prodRelease.RemoteAssistanceActivitySubcomponent.Factory {
    private final SoldelioAppComponentImpl soldelioAppComponentImpl;

    private RemoteAssistanceActivitySubcomponentFactory(SoldelioAppComponentImpl soldelioAppComponentImpl) {
      this.soldelioAppComponentImpl = soldelioAppComponentImpl;
    }

    @Override
    public BindingModule_ContributeRemoteAssistanceActivityInjector$app_prodRelease.RemoteAssistanceActivitySubcomponent create(
        RemoteAssistanceActivity seed) {
      Preconditions.checkNotNull(seed);
      return new RemoteAssistanceActivitySubcomponentImpl(soldelioAppComponentImpl, seed);
    }
  }

  private static final class PropertiesHolderActivitySubcomponentFactory implements BindingModule_ContributePropertiesHolderActivityInjector$app_prodRelease.PropertiesHolderActivitySubcomponent.Factory {
    private final SoldelioAppComponentImpl soldelioAppComponentImpl;

    private PropertiesHolderActivitySubcomponentFactory(SoldelioAppComponentImpl soldelioAppComponentImpl) {
      this.soldelioAppComponentImpl = soldelioAppComponentImpl;
    }

    @Override
    public BindingModule_ContributePropertiesHolderActivityInjector$app_prodRelease.PropertiesHolderActivitySubcomponent create(
        PropertiesHolderActivity seed) {
      Preconditions.checkNotNull(seed);
      return new PropertiesHolderActivitySubcomponentImpl(soldelioAppComponentImpl, seed);
    }
  }

  /**
   * Keeps the fragment passed to create() as the seed from which the view is built.
   */
  private static final class RoutingFragmentSubcomponentImpl implements BindingModule_ProvidesRoutingFragmentInjector.RoutingFragmentSubcomponent {
    private final SoldelioAppComponentImpl soldelioAppComponentImpl;

    private final RoutingModule routingModule;

    private final RoutingFragment routingFragment;

    private final RoutingFragmentSubcomponentImpl routingFragmentSubcomponentImpl = this;

    /**
     * Only stores the module and the seed; nothing is built until inject() runs.
     */
    private RoutingFragmentSubcomponentImpl(SoldelioAppComponentImpl soldelioAppComponentImpl, RoutingModule routingModuleParam, RoutingFragment routingFragmentParam) {
      this.soldelioAppComponentImpl = soldelioAppComponentImpl;

      this.routingModule = routingModuleParam;

      this.routingFragment = routingFragmentParam;
    }

    @Override
    public void inject(RoutingFragment routingFragment) {
      // The view comes from the stored seed, not from this argument. Through the dispatching
      // injector both are the same object, because it creates the subcomponent for an instance and
      // then injects that instance.
      injectRoutingFragment(routingFragment);
    }

    private RoutingFragment injectRoutingFragment(RoutingFragment instance) {
      // Each injection builds a fresh presenter and view, so injecting the same fragment twice
      // gives it a different presenter.
      RoutingFragment_MembersInjector.injectSetPresenter(instance, presenter());
      return instance;
    }

    private RoutingContract.Presenter presenter() {
      // The view is built first and handed to the module, which ties the presenter to this
      // fragment's view.
      return RoutingModule_ProvideRoutingPresenterFactory.provideRoutingPresenter(routingModule, view());
    }

    private RoutingContract.View view() {
      // Asks the routing module to adapt the seed fragment into a RoutingContract.View.
      return RoutingModule_ProvideRoutingViewFactory.provideRoutingView(routingModule, routingFragment);
    }
  }

  /**
   * Subcomponent for MainActivity; the only state it keeps is the parent component.
   */
  private static final class MainActivitySubcomponentImpl implements BindingModule_ContributeMainActivityInjector$app_prodRelease.MainActivitySubcomponent {
    private final MainActivitySubcomponentImpl mainActivitySubcomponentImpl = this;

    private final SoldelioAppComponentImpl soldelioAppComponentImpl;

    private MainActivitySubcomponentImpl(SoldelioAppComponentImpl soldelioAppComponentImpl, MainActivity arg0Param) {
      this.soldelioAppComponentImpl = soldelioAppComponentImpl;
    }

    @Override
    public void inject(MainActivity mainActivity) {
      injectMainActivity(mainActivity);
    }

    private MainActivity injectMainActivity(MainActivity instance) {
      // Gives the activity its own new dispatching injector, through which a RoutingFragment, or
      // any other of the five mapped classes, can later be injected.
      MainActivity_MembersInjector.injectFragmentInjector(instance, soldelioAppComponentImpl.dispatchingAndroidInjectorOfObject());
      return instance;
    }
  }

  /**
   * Same shape as the MainActivity subcomponent, for RoutingHolderActivity.
   */
  private static final class RoutingHolderActivitySubcomponentImpl implements BindingModule_ContributeRoutingHolderActivityInjector$app_prodRelease.RoutingHolderActivitySubcomponent {
    private final RoutingHolderActivitySubcomponentImpl routingHolderActivitySubcomponentImpl = this;

    private final SoldelioAppComponentImpl soldelioAppComponentImpl;

    private RoutingHolderActivitySubcomponentImpl(SoldelioAppComponentImpl soldelioAppComponentImpl, RoutingHolderActivity arg0Param) {
      this.soldelioAppComponentImpl = soldelioAppComponentImpl;
    }

    @Override
    public void inject(RoutingHolderActivity routingHolderActivity) {
      injectRoutingHolderActivity(routingHolderActivity);
    }

    private RoutingHolderActivity injectRoutingHolderActivity(RoutingHolderActivity instance) {
      // As for MainActivity, a new fragment dispatching injector is built on each injection.
      RoutingHolderActivity_MembersInjector.injectFragmentInjector(instance, soldelioAppComponentImpl.dispatchingAndroidInjectorOfObject());
      return instance;
    }
  }

  /**
   * Same shape as the MainActivity subcomponent, for RemoteAssistanceActivity.
   */
  private static final class RemoteAssistanceActivitySubcomponentImpl implements BindingModule_ContributeRemoteAssistanceActivityInjector$app_prodRelease.RemoteAssistanceActivitySubcomponent {
    private final RemoteAssistanceActivitySubcomponentImpl remoteAssistanceActivitySubcomponentImpl = this;

    private final SoldelioAppComponentImpl soldelioAppComponentImpl;

    private RemoteAssistanceActivitySubcomponentImpl(SoldelioAppComponentImpl soldelioAppComponentImpl, RemoteAssistanceActivity arg0Param) {
      this.soldelioAppComponentImpl = soldelioAppComponentImpl;
    }

    @Override
    public void inject(RemoteAssistanceActivity remoteAssistanceActivity) {
      injectRemoteAssistanceActivity(remoteAssistanceActivity);
    }

    private RemoteAssistanceActivity injectRemoteAssistanceActivity(RemoteAssistanceActivity instance) {
      RemoteAssistanceActivity_MembersInjector.injectFragmentInjector(instance, soldelioAppComponentImpl.dispatchingAndroidInjectorOfObject());
      return instance;
    }
  }

  /**
   * Same shape as the MainActivity subcomponent, for PropertiesHolderActivity.
   */
  private static final class PropertiesHolderActivitySubcomponentImpl implements BindingModule_ContributePropertiesHolderActivityInjector$app_prodRelease.PropertiesHolderActivitySubcomponent {
    private final PropertiesHolderActivitySubcomponentImpl propertiesHolderActivitySubcomponentImpl = this;

    private final SoldelioAppComponentImpl soldelioAppComponentImpl;

    private PropertiesHolderActivitySubcomponentImpl(SoldelioAppComponentImpl soldelioAppComponentImpl, PropertiesHolderActivity arg0Param) {
      this.soldelioAppComponentImpl = soldelioAppComponentImpl;
    }

    @Override
    public void inject(PropertiesHolderActivity propertiesHolderActivity) {
      injectPropertiesHolderActivity(propertiesHolderActivity);
    }

    private PropertiesHolderActivity injectPropertiesHolderActivity(PropertiesHolderActivity instance) {
      // Same wiring: a dispatching injector built for this injection and set as the fragment
      // injector.
      PropertiesHolderActivity_MembersInjector.injectFragmentInjector(instance, soldelioAppComponentImpl.dispatchingAndroidInjectorOfObject());
      return instance;
    }
  }
}
