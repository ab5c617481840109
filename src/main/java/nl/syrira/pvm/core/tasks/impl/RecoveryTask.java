package nl.syrira.pvm.core.tasks.impl;

import java.io.File;
import java.io.IOException;
import java.util.List;

import nl.chess.syrira.pvm.service.workingdir.encrypt.SessionCipherStreams;
import nl.syrira.core.util.messagesender.MessageSender;
import nl.syrira.pvm.core.io.OutputContainer;
import nl.syrira.pvm.core.progressprovider.ProgressProvider;
import nl.syrira.pvm.core.tasks.PvmTaskContext;
import nl.syrira.pvm.core.util.impl.RecoverableSyriraFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * "Recovery" means this task tries to solve problems that arose in previous messages.
 * For example, after something went wrong with the processing or sending of a message, a .syrira-file was left in the "recovery" directory
 * when successfully sending a message to the Drm, it can also try to re-send messages. (recover)
 * <p>
 * Add a file '.pvg_recovery_disabled' to the recovery directory to fully stop recovery.
 */
public class RecoveryTask extends AbstractTask {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecoveryTask.class);

    public static final String GLOBAL_STOP_INDICATOR_FILE = ".pvg_recovery_disabled";
    /**
     * 48 * 3600000 = 172,800,000 ms, which still fits in an int before widening to long.
     */
    private static final long DURATION_OF_48_HOURS_IN_MILLIS = 48 * 3600000;
    private MessageSender messageSender;
    /**
     * Long.MAX_VALUE leaves the scan effectively without a size limit.
     */
    private long maxFileSizeInBytes = Long.MAX_VALUE;

    /**
     * A recovery file with the same name as the input just sent and modified within this window is
     * taken to be a copy of it.
     */
    private long maxAgeForSameFile = DURATION_OF_48_HOURS_IN_MILLIS;

    /**
     * The package-private constructor limits creation to this package.
     */
    RecoveryTask() {
        setTaskLabel("recoveryTask");
    }

    /**
     * This executes whenever a message has been processed (fully or partially).
     * After a successful send it retries the .syrira-files that are left in the directory of the current output.
     * Returns true on every path, so a failed recovery is only logged and never reported as a task
     * failure.
     */
    @Override
    public boolean execute(PvmTaskContext context) {
        final OutputContainer outputContainer = context.getOutputContainer();
        final File directory = outputContainer.getSyriraFile().getParentFile();

        // The flag file is created for the current output so that later scans skip it. This does
        // nothing if the output file does not exist.
        if (!context.getUserWantsTheFileToBeSend()) {
            RecoverableSyriraFile.denyRetries(outputContainer.getSyriraFile());
        }

        // Recovery runs only after a successful send and only while the stop indicator file is
        // absent.
        if (context.getSendOk() && !skipIfDisabled(directory)) {
            final ProgressProvider progressProvider = context.getProgressProvider();
            // This counts the progress units still owed. If the loop throws, finally reports the
            // remainder so the started total is reached.
            int amount = 0;
            try {
                List<RecoverableSyriraFile> files = RecoverableSyriraFile.scan(directory, maxFileSizeInBytes);
                amount = files.size();
                if (amount > 0) {
                    LOGGER.info("Retrying to send {} file(s) that were previously stored on disk {}", amount, directory);
                }
                progressProvider.startTask(getTaskLabel(), amount);
                for (RecoverableSyriraFile f : files) {
                    // A file matching the just-sent input is flagged instead of being sent again.
                    if (!sameAsSent(context, f)) {
                        retryFile(f);
                    }
                    progressProvider.worked(1);
                    amount--;
                }
            } catch (Exception ex) {
                LOGGER.error("Failed to recover", ex);
                return true;
            } finally {
                if (amount > 0) {
                    progressProvider.worked(amount);
                }
            }
            return true;
        }
        return true;
    }

    private boolean sameAsSent(PvmTaskContext context, RecoverableSyriraFile f) {
        // Names are compared with the encrypted extension stripped from the input name.
        String fileNameAtDRM = SessionCipherStreams.removeEncryptedExtension(context.getInputContainer().getName());
        if (fileNameAtDRM.equals(f.getOriginalFilename())) {
            // A missing file has lastModified 0, so its age is huge and it never counts as the
            // same file.
            long syriraFileAge = System.currentTimeMillis() - f.getFile().lastModified();
            if (syriraFileAge < maxAgeForSameFile) {
                LOGGER.info("Assuming {} was the same file as the user just sent ({}).", f, fileNameAtDRM);
                RecoverableSyriraFile.denyRetries(f.getFile());
                return true;
            }
        }
        return false;
    }

    /**
     * Failures are logged per file so that one bad file does not stop the remaining ones.
     */
    private void retryFile(RecoverableSyriraFile f) {
        try {
            f.retry(messageSender);
        } catch (Exception e) {
            LOGGER.error("Recovering {} failed: {}", f, e.getMessage());
        }

    }

    /**
     * This returns true when the indicator file exists in the directory, and logs how to re-enable
     * recovery.
     */
    private static boolean skipIfDisabled(File directory) {
        File indicator = new File(directory, GLOBAL_STOP_INDICATOR_FILE);
        if (indicator.exists()) {
            LOGGER.info("Recovery has been disabled, remove {} to enable", indicator.getAbsolutePath());
        }
        return indicator.exists();
    }

    /**
     * Useful to determine whether immediate sendOK should be set to true
     *
     * @return true if recovery is enabled and has pending .syrira-files in the directory, false otherwise
     */
    public static boolean willSendRecoveredFiles(File directory, long maxFileSizeInBytes) {
        // An I/O failure while scanning, such as a missing directory, counts as "nothing to
        // recover".
        try {
            return !skipIfDisabled(directory) && !RecoverableSyriraFile.scan(directory, maxFileSizeInBytes).isEmpty();
        } catch (IOException e) {
            LOGGER.debug("Could accurately predict executing auto-recovery due to {}: {}", e.getClass().getSimpleName(), e.getMessage());
            return false;
        }
    }

    public void setMessageSender(MessageSender messageSender) {
        this.messageSender = messageSender;
    }

    public void setMaxFileSizeInBytes(long maxFileSizeInBytes) {
        this.maxFileSizeInBytes = maxFileSizeInBytes;
    }

    public void setMaxAgeForSameFile(long maxAgeForSameFile) {
        this.maxAgeForSameFile = maxAgeForSameFile;
    }
}
