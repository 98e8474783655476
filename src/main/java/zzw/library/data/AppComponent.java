/*
 * Dagger component built from AppModule. It hands the network service, the context and the user
 * manager to code outside the graph.
 */
package zzw.library.data;

import android.content.Context;

import javax.inject.Singleton;

import dagger.Component;
import zzw.library.http.AppModule;
import zzw.library.http.api.BpService;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    BpService getBpService();

    Context getContext();

    UserManager getUser();
}
