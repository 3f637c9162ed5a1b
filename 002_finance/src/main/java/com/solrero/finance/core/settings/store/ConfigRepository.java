/*
 * Reads and writes the settings kept in the CONFIG table of the ledger's schema, mapping a row to
 * and from a CategoryDao. insert and update each build one parameterised statement, bind every
 * list element to it as a batch and run the batch once. load selects the columns and copies only
 * non-null values onto a new CategoryDao. SQL errors are wrapped in DataAccessException, and
 * statements and result sets go to the inherited close in a finally block.
 */
package com.solrero.finance.core.settings.store;

import com.solrero.finance.core.exception.DataAccessException;
import com.solrero.finance.core.i18n.CurrencyFormatter;
import com.solrero.finance.core.i18n.LocaleSupport;
import com.solrero.finance.core.persistence.database.JdbcRepository;
import com.solrero.finance.core.settings.model.CategoryDao;
import com.solrero.finance.core.settings.store.ConfigGateway;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * JDBC data access object for configuration.
 */
public final class ConfigRepository extends JdbcRepository implements ConfigGateway {

	/**
	 * Constructor.
	 */
	public ConfigRepository() {
	}

	/**
	 * Every element of entities must be a CategoryDao; another type fails with ClassCastException
	 * at the cast in the loop. An empty list still prepares the statement and runs an empty batch.
	 */
	@Override
	public void insert(final List entities) throws DataAccessException {
        PreparedStatement statement = null;

        try {
            final StringBuilder sb = new StringBuilder();
            // The schema name is joined straight into the SQL text, because only values, not
            // identifiers, can be bound as parameters.
            sb.append("INSERT INTO " + this.ledger.getSchemaName() + ".CONFIG" + "(");

            sb.append("lock" + ",");
            sb.append("language" + ",");
            sb.append("base_currency" + ",");
            sb.append("date_format" + ",");
            sb.append("decimal_separator" + ",");
            sb.append("grouping_separator" + ",");
            sb.append("first_use_date" + ",");
            sb.append("clearing_sync" + ",");
            sb.append("clearing_when_executed");

            // The nine placeholders match the nine columns in order, so any added column needs
            // both a name above and another question mark here.
            sb.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
            final String sql = sb.toString();
            statement = this.getConnection().prepareStatement(sql);

            final Iterator it = entities.iterator();
            CategoryDao category = null;
            int index;

            while (it.hasNext()) {
                category = (CategoryDao) it.next();
                // The index restarts at 1 for each entity, and each setter below advances it by
                // one. Example: lock binds to 1, language to 2, base_currency to 3, date_format to
                // 4, and clearing_when_executed ends on 9.
                index = 1;

                // The lock column always gets the constant x, and no entity field feeds it.
                statement.setString(index++, "x");
                statement.setString(index++, category.getLocale().getLanguage());
                statement.setString(index++, category.getBaseCurrency().getCurrencyCode());

                // Each nullable field takes setNull with a matching SQL type, so the index still
                // advances by one and later columns stay in their slots.
                if (category.getDateFormat() != null) {
                    statement.setString(index++, category.getDateFormat());
                } else {
                    statement.setNull(index++, java.sql.Types.CHAR);
                }
                if (category.getDecimalSeparator() != null) {
                    statement.setString(index++, category.getDecimalSeparator().toString());
                } else {
                    statement.setNull(index++, java.sql.Types.CHAR);
                }
                if (category.getGroupingSeparator() != null) {
                    statement.setString(index++, category.getGroupingSeparator().toString());
                } else {
                    statement.setNull(index++, java.sql.Types.CHAR);
                }
                if (category.getFirstUseDate() != null) {
                    // The java.util date is copied by its millisecond value into a java.sql.Date,
                    // which JDBC setDate requires.
                    statement.setDate(index++,
                            new java.sql.Date(category.getFirstUseDate().getTime()));
                } else {
                    statement.setNull(index++, java.sql.Types.DATE);
                }
                // setBoolean takes a primitive, so a null Boolean must go through setNull rather
                // than being unboxed, which would throw.
                if (category.getClearingSync() != null) {
                    statement.setBoolean(index++, category.getClearingSync());
                } else {
                    statement.setNull(index++, java.sql.Types.BOOLEAN);
                }
                if (category.getClearingWhenExecuted() != null) {
                    statement.setBoolean(index++, category.getClearingWhenExecuted());
                } else {
                    statement.setNull(index++, java.sql.Types.BOOLEAN);
                }

                // addBatch queues this entity's values, and the next pass overwrites the same
                // parameters for the next entity.
                statement.addBatch();
            }

            // All queued rows go to the database in this one call.
            statement.executeBatch();

        } catch (final SQLException e) {
            // Wrapping keeps SQLException out of the gateway's signature, and the cause is passed
            // along with it.
            throw new DataAccessException(e);
        } finally {
            // No result set exists for a write, so null is passed for it.
            this.close(null, statement);
        }
	}

	/**
	 * Binds the same fields as insert except lock, so each index here is one lower than in insert:
	 * language is 1 and clearing_when_executed is 8.
	 */
	@Override
	public void update(final List entities) throws DataAccessException {
        PreparedStatement statement = null;

        try {
            final StringBuilder sb = new StringBuilder();
            sb.append("UPDATE " + this.ledger.getSchemaName() + ".CONFIG" + " SET ");

            sb.append("language" + " = ?,");
            sb.append("base_currency" + " = ?,");
            sb.append("date_format" + " = ?,");
            sb.append("decimal_separator" + " = ?,");
            sb.append("grouping_separator" + " = ?,");
            sb.append("first_use_date" + " = ?,");
            sb.append("clearing_sync" + " = ?,");
            sb.append("clearing_when_executed" + " = ?");

            final String sql = sb.toString();
            statement = this.getConnection().prepareStatement(sql);

            final Iterator it = entities.iterator();
            CategoryDao category = null;
            int index;

            while (it.hasNext()) {
                category = (CategoryDao) it.next();
                index = 1;

                // Locale and base currency are dereferenced with no null check, so both must be
                // set on every entity.
                statement.setString(index++, category.getLocale().getLanguage());
                statement.setString(index++, category.getBaseCurrency().getCurrencyCode());

                if (category.getDateFormat() != null) {
                    statement.setString(index++, category.getDateFormat());
                } else {
                    statement.setNull(index++, java.sql.Types.CHAR);
                }
                if (category.getDecimalSeparator() != null) {
                    statement.setString(index++, category.getDecimalSeparator().toString());
                } else {
                    statement.setNull(index++, java.sql.Types.CHAR);
                }
                if (category.getGroupingSeparator() != null) {
                    statement.setString(index++, category.getGroupingSeparator().toString());
                } else {
                    statement.setNull(index++, java.sql.Types.CHAR);
                }
                if (category.getFirstUseDate() != null) {
                    statement.setDate(index++,
                            new java.sql.Date(category.getFirstUseDate().getTime()));
                } else {
                    statement.setNull(index++, java.sql.Types.DATE);
                }
                if (category.getClearingSync() != null) {
                    statement.setBoolean(index++, category.getClearingSync());
                } else {
                    statement.setNull(index++, java.sql.Types.BOOLEAN);
                }
                if (category.getClearingWhenExecuted() != null) {
                    statement.setBoolean(index++, category.getClearingWhenExecuted());
                } else {
                    statement.setNull(index++, java.sql.Types.BOOLEAN);
                }

                statement.addBatch();
            }

            statement.executeBatch();

        } catch (final SQLException e) {
            throw new DataAccessException(e);
        } finally {
            this.close(null, statement);
        }
	}

	/**
	 * Deleting settings rows does nothing, and no exception is raised.
	 */
	@Override
	public void delete(final List entities) {
        // no-op
	}

	/**
	 * Returns null when CONFIG has no rows. If there are several, a new CategoryDao is built for
	 * each and only the last one is returned.
	 */
	@Override
	public CategoryDao load() {
        try {
            PreparedStatement statement = null;
            ResultSet result = null;
            CategoryDao category = null;

            try {
                final StringBuilder sb = new StringBuilder();
                sb.append("SELECT ");

                sb.append("database_version" + ",");
                sb.append("language" + ",");
                sb.append("base_currency" + ",");
                sb.append("date_format" + ",");
                sb.append("decimal_separator" + ",");
                sb.append("grouping_separator" + ",");
                sb.append("first_use_date" + ",");
                sb.append("clearing_sync" + ",");
                sb.append("clearing_when_executed");

                sb.append(" FROM " + this.ledger.getSchemaName() + ".CONFIG");

                final String sql = sb.toString();
                statement = this.getConnection().prepareStatement(sql);

                result = statement.executeQuery();
                while (result.next()) {
                    category = new CategoryDao(ledger);

                    // getInt gives 0 for a NULL column, and the value read here is not used
                    // further.
                    final Integer databaseVersion = result.getInt("database_version");
                    category.setLocale(LocaleSupport.forLanguage(result.getString("language")));
                    category.setBaseCurrency(CurrencyFormatter.parseCurrency(result.getString("base_currency")));

                    String category2 = result.getString("date_format");
                    // wasNull reports on the most recent getter call, so each check must come
                    // directly after its own read. A NULL column leaves the CategoryDao field at
                    // its default.
                    if (!result.wasNull()) {
                        category.setDateFormat(category2);
                    }
                    category2 = result.getString("decimal_separator");
                    if (!result.wasNull()) {
                        category.setDecimalSeparator(category2.charAt(0));
                    }
                    category2 = result.getString("grouping_separator");
                    if (!result.wasNull()) {
                        // An empty grouping separator is read as a space, while a decimal
                        // separator takes its first character.
                        category.setGroupingSeparator(category2.isEmpty() ? ' ' : category2.charAt(0));
                    }
                    final Date firstUseDate = result.getDate("first_use_date");
                    if (!result.wasNull()) {
                        category.setFirstUseDate(firstUseDate);
                    }
                    // getBoolean returns false for NULL, so only wasNull can tell a stored false
                    // from a missing value.
                    final Boolean clearingSync = result.getBoolean("clearing_sync");
                    if (!result.wasNull()) {
                        category.setClearingSync(clearingSync);
                    }
                    final Boolean clearingWhenExecuted = result.getBoolean("clearing_when_executed");
                    if (!result.wasNull()) {
                        category.setClearingWhenExecuted(clearingWhenExecuted);
                    }
                }

                // Returning inside the try still runs the finally block, so the result set and
                // statement are closed before the caller gets the object.
                return category;
            } catch (final SQLException e) {
                throw new DataAccessException(e);
            } finally {
                this.close(result, statement);
            }
        } catch (final Throwable t) {
            // passes the checked DataAccessException on without declaring it
            throw ConfigRepository.<RuntimeException>rethrow(t);
        }
	}

	/**
	 * Throws the given throwable unchanged. T is inferred as RuntimeException at the call site, so
	 * the compiler needs no throws clause, yet a checked DataAccessException still reaches the
	 * caller as itself. It never returns normally; the RuntimeException return type only lets
	 * callers write throw in front of it.
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast to a type variable is unchecked and erased, so no ClassCastException happens
        // here for checked types.
        throw (T) thrown;
	}
}
