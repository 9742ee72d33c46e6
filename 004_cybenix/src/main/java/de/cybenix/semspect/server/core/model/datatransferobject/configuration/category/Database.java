/*
 * Binds a database name to its list of Category entries. defaultConfiguration gives a named entry
 * with an empty, mutable category list, while the plain constructor leaves categories null until
 * setCategories runs.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.category;

import de.cybenix.utils.obfuscation.SerializedConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Database implements SerializedConfiguration {
    private String database;
    private List<Category> categories;

    public Database() {
    }

    public String getDatabase() {
        return database;
    }

    public Database setDatabase(String database) {
        this.database = database;
        return this;
    }

    public static Database defaultConfiguration(String database) {
        return new Database()
                .setDatabase(database)
                .setCategories(new ArrayList<>());
    }

    public List<Category> getCategories() {
        return categories;
    }

    public Database setCategories(List<Category> categories) {
        this.categories = categories;
        return this;
    }

    /**
     * Two entries are equal when both the name and the category list match under Objects.equals,
     * so null values match only other nulls; hashCode combines the same two values, so equal
     * entries hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Database database = (Database) o;
        return Objects.equals(getDatabase(), database.getDatabase()) &&
               Objects.equals(getCategories(), database.getCategories());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getDatabase(), getCategories());
    }
}
