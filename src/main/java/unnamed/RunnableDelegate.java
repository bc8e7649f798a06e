/*
 * Abstract type that is both a DependencyDelegate and a Runnable; subclasses supply run().
 */
package unnamed;

public abstract class RunnableDelegate extends DependencyDelegate implements Runnable
{
}
