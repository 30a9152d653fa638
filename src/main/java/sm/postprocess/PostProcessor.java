/*
 * Implementations must accept a null result without failing.
 */
package sm.postprocess;

/**
 * Runs after a job with the job's result, or null when the job failed.
 */
public interface PostProcessor<T> {
    void process(T result);
}
