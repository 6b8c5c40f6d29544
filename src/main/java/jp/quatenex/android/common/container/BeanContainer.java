/*
 * Declares a named-object registry: objects are stored and fetched by string name or by class,
 * with variants that throw, return null, or create the object through its default constructor when
 * it is absent.
 */
package jp.quatenex.android.common.container;

public interface BeanContainer {
    void registerBean(String beanName, Object object);

    Object getBean(String beanName);

    void registerBean(Class<?> owner, Object object);

    <T> T getBean(Class<T> owner);

    <T> T getBeanWithAutoInstantiation(Class<T> owner);

    void registerBeanIfNotRegistered(Class<?> owner, Object object);

    void registerBeanIfNotRegistered(String name, Object object);

    void clear();

    /**
     * container에 등록되지 않아도 default 생성자가 있는 경우 자동으로 생성해 등록한다.
     */
    void registerBean(Class<?> owner);

    Object getNullableBean(String name);

    void clearBean(String name);
    
    void clearBean(Class<?> owner);
    
    <T> T getBean(String name, Class<T> owner);

    <T> T getNullableBean(Class<T> owner);

    <T> T getNullableBean(String name, Class<T> owner);
}
