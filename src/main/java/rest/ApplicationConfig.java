/*
 * Registers AccessDB with the JAX-RS runtime as the only resource class, returned as a one-element
 * set from getClasses.
 */
package rest;

import java.util.Collections;
import java.util.Set;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

// registering AccessDB under /webresources

@ApplicationPath("webresources")
public class ApplicationConfig extends Application {

    @Override
    public Set<Class<?>> getClasses() {
        return Collections.<Class<?>>singleton(AccessDB.class);
    }
}
