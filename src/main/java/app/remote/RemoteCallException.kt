package app.remote

/** Failure of a join or registration call; the message is shown to the user as is. */
class RemoteCallException(message: String) : Exception(message)
