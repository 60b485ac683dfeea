/*
 * Keeps a process-wide registry of NamedField objects keyed by name and FieldCleaner objects keyed
 * by their key, both filled once in the static initializer. getField looks fields up by name, and
 * cleanAll passes a DataHolder to every registered cleaner.
 */
package unnamed;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.internal.drive.zzhs;
import com.google.android.gms.internal.drive.zzid;
import com.google.android.gms.internal.drive.zzif;
import com.google.android.gms.internal.drive.zzin;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class FieldRegistry {
    public static final Map fieldsByName;
    public static final Map cleanersByKey;

    static {
        // Registration below throws on a duplicate name or key, which would abort class
        // initialization. Every field listed must therefore have a distinct name.
        fieldsByName = new HashMap();
        cleanersByKey = new HashMap();
        registerField(zzhs.zzjl);
        registerField(zzhs.zzkr);
        registerField(zzhs.zzki);
        registerField(zzhs.zzkp);
        registerField(zzhs.zzks);
        registerField(zzhs.zzjy);
        registerField(zzhs.zzjx);
        registerField(zzhs.zzjz);
        registerField(zzhs.zzka);
        registerField(zzhs.zzkb);
        registerField(zzhs.zzjv);
        registerField(zzhs.zzkd);
        registerField(zzhs.zzke);
        registerField(zzhs.zzkf);
        registerField(zzhs.zzkn);
        registerField(zzhs.zzjm);
        registerField(zzhs.zzkk);
        registerField(zzhs.zzjo);
        registerField(zzhs.zzjw);
        registerField(zzhs.zzjp);
        registerField(zzhs.zzjq);
        registerField(zzhs.zzjr);
        registerField(zzhs.zzjs);
        registerField(zzhs.zzkh);
        registerField(zzhs.zzkc);
        registerField(zzhs.zzkj);
        registerField(zzhs.zzkl);
        registerField(zzhs.zzkm);
        registerField(zzhs.zzko);
        registerField(zzhs.zzkt);
        registerField(zzhs.zzku);
        registerField(zzhs.zzju);
        registerField(zzhs.zzjt);
        registerField(zzhs.zzkq);
        registerField(zzhs.zzkg);
        registerField(zzhs.zzjn);
        registerField(zzhs.zzkv);
        registerField(zzhs.zzkw);
        registerField(zzhs.zzkx);
        registerField(zzhs.zzky);
        registerField(zzhs.zzkz);
        registerField(zzhs.zzla);
        registerField(zzhs.zzlb);
        registerField(zzif.zzld);
        registerField(zzif.zzlf);
        registerField(zzif.zzlg);
        registerField(zzif.zzlh);
        registerField(zzif.zzle);
        registerField(zzif.zzli);
        registerField(zzin.zzlk);
        registerField(zzin.zzll);
        // Cleaners are registered after the fields; each must report a distinct key or
        // registerCleaner throws.
        registerCleaner(CleanerDefaults.CLEANER);
        registerCleaner(zzid.zzlc);
    }

    public static void registerField(NamedField field) {
        if (!fieldsByName.containsKey(field.getName())) {
            fieldsByName.put(field.getName(), field);
            return;
        }
        throw new IllegalArgumentException("Duplicate field name registered: ".concat(String.valueOf(field.getName())));
    }

    /**
     * Returns null for a name that was never registered.
     */
    public static NamedField getField(String str) {
        return (NamedField) fieldsByName.get(str);
    }

    public static void registerCleaner(FieldCleaner cleaner) {
        // put stores the new cleaner before the check runs, so on a duplicate key the map already
        // holds the replacement when the exception is thrown.
        if (cleanersByKey.put(cleaner.getKey(), cleaner) != null) {
            String key = cleaner.getKey();
            // The capacity is the key length plus 46, the 18 + 28 characters of the fixed text; a
            // null key counts as the 4 characters of "null".
            StringBuilder sb = new StringBuilder(String.valueOf(key).length() + 46);
            sb.append("A cleaner for key ");
            sb.append(key);
            sb.append(" has already been registered");
            throw new IllegalStateException(sb.toString());
        }
    }

    public static void cleanAll(DataHolder dataHolder) {
        // Cleaners run in HashMap iteration order, not in registration order.
        for (FieldCleaner cleaner : (Collection<FieldCleaner>) cleanersByKey.values()) {
            cleaner.clean(dataHolder);
        }
    }
}
