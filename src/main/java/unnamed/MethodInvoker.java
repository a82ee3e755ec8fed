package unnamed;

import java.lang.reflect.Method;

import javax.swing.SwingUtilities;

/**
 * Calls a public method of its target by name on the event thread.
 */
public class MethodInvoker {
    final Object target;

    public MethodInvoker(Object target) {
        this.target = target;
    }

    public void invoke(final String name, final Class[] argTypes, final Object arg) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    Method method = target.getClass().getMethod(name, argTypes);
                    method.invoke(target, new Object[]{arg});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
