/*
 * Keeps every registered object in one HashMap inside a lazily created process-wide instance, so
 * all callers of instance() share the same registry. Class-based methods turn the class into a key
 * with toString() and then reuse the string-keyed methods, so a class and its string form address
 * the same entry. Strict getters reject missing entries with BeansException, nullable getters
 * return null, and reflective creation failures surface as AssertException.
 */
package jp.quatenex.android.common.container;

import java.util.HashMap;

import jp.quatenex.android.common.exception.AssertException;
import jp.quatenex.android.commons.lang.LogObject;

public class BeanContainerImpl implements BeanContainer {
    private static final LogObject LOG = new LogObject("BeanContainer");
    /**
     * Keys are bean names or Class.toString() values such as "class a.b.Foo"; a later put under
     * the same key replaces the earlier object.
     */
    HashMap<String, Object> beanMap = new HashMap<String, Object>();
    static BeanContainerImpl instance;

    private BeanContainerImpl() {
    }

    public static BeanContainer instance() {
        if (instance == null) {
            instance = new BeanContainerImpl();
        }

        return instance;
    }

    @Override
    public void registerBean(String beanName, Object object) {
        LOG.debug(String.format("registerBean (%s, %s)", beanName, object));
        beanMap.put(beanName, object);
    }

    @Override
    public Object getBean(String beanName) {
        Object bean = beanMap.get(beanName);
        // A key mapped to null is treated the same as an absent key and throws.
        BeansException.checkNotNull(bean);
        return bean;
    }

    @Override
    public void registerBean(Class<?> owner, Object object) {
        registerBean(owner.toString(), object);
    }

    @Override
    public <T> T getBean(Class<T> owner) {
        // cast throws ClassCastException if the stored object is not an instance of owner.
        return owner.cast(getBean(owner.toString()));
    }

    @Override
    public <T> T getBeanWithAutoInstantiation(Class<T> owner) {
        Object bean = beanMap.get(owner.toString());
        if (bean == null) {
            try {
                // Needs an accessible no-argument constructor; the new object is stored under the
                // class key and then read back from the map.
                registerBean(owner, owner.newInstance());
                bean = beanMap.get(owner.toString());
            } catch (Exception e) {
                throw new AssertException(e);
            }
        }
        return owner.cast(bean);
    }

    @Override
    public void registerBeanIfNotRegistered(Class<?> owner, Object object) {
        registerBeanIfNotRegistered(owner.toString(), object);
    }


    @Override
    public void registerBeanIfNotRegistered(String name, Object object) {
        // A stored null counts as not registered, so it gets overwritten.
        if (beanMap.get(name) == null) {
            registerBean(name, object);
        }
    }

    @Override
    public void clear() {
        LOG.debug("=== clear ===");
        beanMap.clear();
    }

    @Override
    public Object getNullableBean(String name) {
        return beanMap.get(name);
    }

    @Override
    public void clearBean(String name) {
        LOG.debug(String.format("clearBean (%s)", name));
        beanMap.remove(name);
    }

    @Override
    public void clearBean(Class<?> owner) {
        clearBean(owner.toString());
    }

    @Override
    public <T> T getBean(String name, Class<T> owner) {
        return owner.cast(getBean(name));
    }

    @Override
    public <T> T getNullableBean(Class<T> owner) {
        return owner.cast(beanMap.get(owner.toString()));
    }

    @Override
    public <T> T getNullableBean(String name, Class<T> owner) {
        return owner.cast(beanMap.get(name));
    }

    @Override
    public void registerBean(Class<?> owner) {
        try {
            registerBean(owner, owner.newInstance());
        } catch (Exception e) {
            throw new AssertException(e);
        }
    }
}
