package testing

import org.apache.sshd.common.keyprovider.KeyPairProvider
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.auth.password.PasswordAuthenticator
import org.apache.sshd.server.forward.AcceptAllForwardingFilter
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider

/** An SSH server on a free port of 127.0.0.1 that forwards anything for the users [passwords] lets in. */
fun startSshServer(passwords: PasswordAuthenticator): SshServer = SshServer.setUpDefaultServer().apply {
    host = "127.0.0.1"
    port = 0
    keyPairProvider = SimpleGeneratorHostKeyProvider() as KeyPairProvider
    passwordAuthenticator = passwords
    forwardingFilter = AcceptAllForwardingFilter.INSTANCE
    start()
}
