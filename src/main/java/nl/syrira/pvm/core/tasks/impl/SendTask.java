/*
 * Sends the message's request entity through the MessageSender and stores the outcome in the
 * context with setSendOk, which RecoveryTask reads to decide whether to retry stored files. An
 * input larger than the configured limit is refused before the sender is contacted.
 */
package nl.syrira.pvm.core.tasks.impl;

import nl.syrira.core.util.messagesender.MessageSender;
import nl.syrira.pvm.core.progressprovider.ProgressProvider;
import nl.syrira.pvm.core.tasks.PvmTaskContext;

import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendTask extends AbstractTask {

    private static final Logger LOGGER = LoggerFactory.getLogger(SendTask.class);
    public static final int WORK_AMOUNT = 3;
    private MessageSender messageSender;
    /**
     * -1 means no size limit; any value of 0 or more turns on the check in execute.
     */
    private long maxFileSizeInBytes = -1;

    public SendTask() {
        setTaskLabel("SendTask");
    }

    public void setMessageSender(MessageSender messageSender) {
        this.messageSender = messageSender;
    }

    public void setMaxFileSizeInBytes(long maxFileSizeInBytes) {
        this.maxFileSizeInBytes = maxFileSizeInBytes;
    }

    @Override
    public boolean execute(PvmTaskContext context) {
        LOGGER.info("Sending syrira file for idz {}", context.getIdz());

        final long fileSize = context.getInputContainer().getInputLength();
        final String name = context.getInputContainer().getName();
        // Example: a 150-byte input with a limit of 100 gives ceil(1.5 * 100) = 150%. Progress is
        // never started on this path.
        if (maxFileSizeInBytes > -1 && fileSize > maxFileSizeInBytes) {
            int percentage = (int) Math.ceil(1d * fileSize / maxFileSizeInBytes * 100);
            LOGGER.info("The syrira file is too large to send: ({}%). Max size: {}, file size: {} ({})"
                    , percentage
                    , maxFileSizeInBytes
                    , fileSize
                    , name
            );
            context.setSendOk(false);
            return false;
        }

        final ProgressProvider progressProvider = context.getProgressProvider();
        final HttpEntity entity = context.getOutputContainer().getRequestEntity();
        progressProvider.startTask(getTaskLabel(), WORK_AMOUNT);
        try {
            // Only status 200 counts as success; any other code, including other 2xx codes, stores
            // false.
            boolean sendOk = messageSender.send(entity) == HttpStatus.SC_OK;
            context.setSendOk(sendOk);
            LOGGER.info("Send syrira file was success: {}", sendOk);

            return sendOk;
        } catch (Exception ex) {
            context.setSendOk(false);
            LOGGER.error("Failed to send syrira file for idz {} ({})", context.getIdz(), name, ex);
            return false;
        } finally {
            // Reports the full work amount whether sending succeeded, failed or threw, so the
            // progress task always completes.
            progressProvider.worked(WORK_AMOUNT);
        }

    }
}
