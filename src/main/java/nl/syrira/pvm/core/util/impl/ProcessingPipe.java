package nl.syrira.pvm.core.util.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * concrete subclasses override {@link #wrapIntoProcessingStream} to provide the processing steps that must be done on the data as it is being piped through
 */
public abstract class ProcessingPipe {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessingPipe.class);

    /**
     * 2^14 = 16384 bytes.
     */
    public static final int DEFAULT_BUFFER_SIZE = (int) Math.pow(2, 14);

    private final int bufferSize;
    private final InputStream inputStreamForProcessing;
    private OutputStream processingStream;
    /**
     * The consumer reads here. Bytes appear only as the copy thread writes them through the
     * processing stream.
     */
    private PipedInputStream endOfPipeInputStream;
    /**
     * Set by the copy thread when copying fails, and thrown to the reader at the end of the pipe.
     */
    private volatile IOException copyFailure;


    /**
     * @param inputStreamForProcessing {@link InputStream stream} that provides the data that is being processed on the fly by this {@link ProcessingPipe pipe}
     * @param bufferSize               size of the buffer of the {@link PipedInputStream}
     * @throws IOException if the plumbing of the pipeline goes wrong
     */
    public ProcessingPipe(final InputStream inputStreamForProcessing, int bufferSize) throws IOException {
        this.inputStreamForProcessing = inputStreamForProcessing;
        this.bufferSize = bufferSize;

        // wrapIntoProcessingStream is called during construction, before subclass field
        // initializers run, so implementations must not depend on subclass instance fields.
        initializePipe();
    }

    /**
     * Calls {@link #ProcessingPipe(InputStream, int)} with {@link #DEFAULT_BUFFER_SIZE}
     *
     * @param inputStreamForProcessing {@link InputStream stream} that provides the data that is being processed on the fly by this {@link ProcessingPipe pipe}
     * @throws IOException if the plumbing of the pipeline goes wrong
     */
    public ProcessingPipe(final InputStream inputStreamForProcessing) throws IOException {
        this(inputStreamForProcessing, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Creates the {@link OutputStream} that the input data will be piped to, by using {@link #wrapIntoProcessingStream(OutputStream)}
     * and creates the (connected) {@link InputStream} that will be the 'end of the pipe' that can be used for further processing.
     *
     * @throws IOException if the plumbing of the pipeline goes wrong
     */
    private void initializePipe() throws IOException {
        LOGGER.debug("initializing processing pipe");
        // bufferSize bounds how far the writer can get ahead. The copy thread blocks while the
        // buffer is full.
        endOfPipeInputStream = new PipedInputStream(bufferSize) {
            @Override
            public synchronized int read() throws IOException {
                int result = super.read();
                if (result < 0 && copyFailure != null) {
                    throw new IOException("copying into the processing pipe failed", copyFailure);
                }
                return result;
            }
        };
        PipedOutputStream pipedOutputStream = new PipedOutputStream(endOfPipeInputStream);
        this.processingStream = wrapIntoProcessingStream(pipedOutputStream);
        LOGGER.debug("created processingPipe with buffer size: {}", bufferSize);
    }


    /**
     * starts a seperate thread that takes the {@link #inputStreamForProcessing} and copies the data to the {@link OutputStream}
     * wrapped by {@link #wrapIntoProcessingStream(OutputStream)}
     * @throws IOException when the plumbing of the stream goes wrong
     */
    public void startProcessing() throws IOException {
        // Nothing reaches the end-of-pipe stream until this is called. The copy then runs on its
        // own thread.
        final Runnable processingRunnable = createProcessingRunnable();
        executeRunnable(processingRunnable);
    }

    /**
     * @return The {@link InputStream} that should be further processed
     */
    public InputStream getEndOfPipeStream() {
        // This must be read on a thread other than the copy thread, or both sides can block on the
        // full buffer.
        return endOfPipeInputStream;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * Should wrap the {@link OutputStream} that is provided (and potentially piped to an {@link InputStream} that is further processed)
     * @param outputStreamToWrap {@link OutputStream} to be wrapped
     * @return The wrapped {@link OutputStream}
     */
    protected abstract OutputStream wrapIntoProcessingStream(OutputStream outputStreamToWrap);

    /**
     * @return Creates the runnable that copies the given data to the {@link #processingStream}
     */
    private Runnable createProcessingRunnable() {
        return () -> {
            try {
                LOGGER.debug("starting processing pipe");
                // On a copy failure the closes below still end the pipe, and the reader gets the
                // failure where it would see end of stream.
                IOUtils.copy(inputStreamForProcessing, processingStream);
                processingStream.flush();
                LOGGER.debug("fully copied data into processing pipe");
            } catch (IOException ioException) {
                LOGGER.error("error while copying data into processingStream", ioException);
                copyFailure = ioException;
            } finally {
                try {
                    inputStreamForProcessing.close();
                } catch (IOException e) {
                    LOGGER.error( "failed to close input stream: {}", e.getMessage());
                }
                try  {
                    // The reader only gets end of stream once the PipedOutputStream is closed, and
                    // that must happen through this close.
                    processingStream.close();
                } catch (IOException e) {
                    LOGGER.error( "failed to close processing stream: {}", e.getMessage());
                }

            }

        };
    }


    /**
     * Makes a daemon thread with priority Thread.currentThread().getPriority()-1 and starts it.
     * @param processingRunnable The runnable to run in a different thread.
     */
    protected void executeRunnable(Runnable processingRunnable) {
        // setDaemon must be called before start. A daemon thread does not keep the JVM alive.
        Thread t = Executors.defaultThreadFactory().newThread(processingRunnable);
        t.setName("ProcessingPipe-copy-Thread");
        t.setPriority(Thread.currentThread().getPriority() - 1);
        t.setDaemon(true);
        t.start();
    }

}
