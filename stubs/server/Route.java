/*
 * Part of the local server stand-in: one route (or a family of routes that switch on the request).
 * A new route is a class implementing this, registered with one line in Routes.
 */
package server;

public interface Route {

    Reply answer(Exchange ex) throws Exception;
}
