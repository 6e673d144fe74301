/*
 * Generic base for entity data access. Each method forwards to the injected DatabaseManager,
 * passing the entity class taken from the subclass's type argument. Reads, counts and removals
 * pass straight through, while every save overload retries a failing save up to three attempts
 * before throwing SavingsException. A subclass must extend Dao directly with a concrete entity
 * type so that this class lookup works.
 */
package com.dravoria.android.grocery.base.persistence.database;

import com.google.inject.Inject;
import com.dravoria.android.grocery.base.model.PersistentEntity;
import com.dravoria.android.grocery.exception.SavingsException;

import java.lang.reflect.ParameterizedType;
import java.util.Arrays;
import java.util.List;

public abstract class Dao <T extends PersistentEntity>
{
    @Inject
    protected DatabaseManager databaseManager;

    /**
     * The method's own type parameter T hides the class's T, so the cast is unchecked and the
     * result type is whatever the caller assigns it to.
     */
    public <T> T get(int id)
    {
        return (T)databaseManager.get(getPersistenceClass(), id);
    }

    public <T> T get(String whereClause, String... whereArgs)
    {
        return (T)databaseManager.get(getPersistenceClass(), whereClause, whereArgs);
    }

    public List<T> getList()
    {
        return getList(null);
    }

    public List<T> getList(String whereClause)
    {
        return databaseManager.getList(getPersistenceClass(), whereClause);
    }

    public int getCount(String whereClause)
    {
        return databaseManager.getCount(getPersistenceClass(), whereClause);
    }

    public int getCount()
    {
        return databaseManager.getCount(getPersistenceClass(), null);
    }

    public void remove(String whereClause)
    {
        databaseManager.remove(getPersistenceClass(), whereClause);
    }

    public void remove(Long id) {
        // Unboxing makes a null id throw NullPointerException before the database is reached.
        databaseManager.remove(getPersistenceClass(), id.longValue());
    }

    public void save(T obj)
    {
        // Gives at most three attempts: failures bring retries to 1 and then 2 and loop again, and
        // a third failure sets it to 3 and throws SavingsException wrapping the last exception, so
        // the loop never ends without either saving or throwing.
        int retries = 0;
        boolean saved;
        do
        {
            try
            {
                databaseManager.save(obj);
                saved = true;
            }
            catch (Exception e)
            {
                saved = false;
                retries++;
                if (retries > 2)
                {
                    throw new SavingsException("Save with retries failed", e);
                }
            }
        }
        while (!saved && retries < 3);
    }

    public void save(Class clazz, T obj) {
        int retries = 0;
        boolean saved;
        do {
            try {
                databaseManager.save(clazz, obj);
                saved = true;
            } catch (Exception e) {
                saved = false;
                retries++;
                if (retries > 2) {
                    throw new SavingsException("Save with retries failed", e);
                }
            }
        } while (!saved && retries < 3);
    }

    public void save(List<T> objs) {
        int retries = 0;
        boolean saved;
        do {
            try {
                databaseManager.save(objs);
                saved = true;
            } catch (Exception e) {
                saved = false;
                retries++;
                if (retries > 2) {
                    throw new SavingsException("Save with retries failed", e);
                }
            }
        } while (!saved && retries < 3);
    }

    public void save(Class clazz, List<T> objs)
    {
        int retries = 0;
        boolean saved;
        do {
            try
            {
                databaseManager.save(clazz, objs);
                saved = true;
            }
            catch (Exception e)
            {
                saved = false;
                retries++;
                if (retries > 2) {
                    throw new SavingsException("Save with retries failed", e);
                }
            }
        } while (!saved && retries < 3);
    }

    /**
     * The varargs array is wrapped as a list and saved through the list path, with the same
     * three-attempt retry.
     */
    public void save(T... objs)
    {
        int retries = 0;
        boolean saved;
        do {
            try {
                databaseManager.save(Arrays.asList(objs));
                saved = true;
            } catch (Exception e) {
                saved = false;
                retries++;
                if (retries > 2) {
                    throw new SavingsException("Save with retries failed", e);
                }
            }
        } while (!saved && retries < 3);
    }

    // Resolves the entity class from the subclass's generic type argument
    private Class<T> getPersistenceClass()
    {
        // Works only for a direct subclass with a concrete argument: FooDao extends Dao<Foo>
        // yields Foo, but a subclass of FooDao, or a raw Dao subclass, reports a plain Class and
        // the cast throws ClassCastException.
        ParameterizedType t = (ParameterizedType) getClass().getGenericSuperclass();
        return (Class<T>) t.getActualTypeArguments()[0];
    }
}
