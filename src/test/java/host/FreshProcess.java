package host;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Robolectric keeps static fields from one test to the next, where the game starts each time in a
 * new process: this puts the given classes' statics back to how a new process finds them.
 */
public final class FreshProcess {

    public static void reset(Class<?>... types) throws IllegalAccessException {
        for (Class<?> type : types) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    field.setAccessible(true);
                    if (field.getType() == Map.class) {
                        ((Map<?, ?>) field.get(null)).clear();
                    } else {
                        field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
                    }
                }
            }
        }
    }
}
