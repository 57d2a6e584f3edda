/*
 * Lets the current tab filter its list as the search text changes.
 */
package brivefen.appsbackup;

public interface SearchListener {
    void filter(String query);
}
