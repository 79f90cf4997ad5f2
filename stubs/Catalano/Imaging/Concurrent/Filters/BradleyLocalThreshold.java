/*
 * Stand-in for the Catalano Framework's Catalano.Imaging.Concurrent.Filters.BradleyLocalThreshold (not served by
 * Maven): the same filter as Catalano.Imaging.Filters.BradleyLocalThreshold, on one thread.
 */
package Catalano.Imaging.Concurrent.Filters;

public class BradleyLocalThreshold extends Catalano.Imaging.Filters.BradleyLocalThreshold {
}
