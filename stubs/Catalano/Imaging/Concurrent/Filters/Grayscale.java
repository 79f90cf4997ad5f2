/*
 * Stand-in for the Catalano Framework's Catalano.Imaging.Concurrent.Filters.Grayscale (not served by
 * Maven): the same filter as Catalano.Imaging.Filters.Grayscale, on one thread.
 */
package Catalano.Imaging.Concurrent.Filters;

public class Grayscale extends Catalano.Imaging.Filters.Grayscale {
}
