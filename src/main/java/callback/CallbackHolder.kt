package callback

/** What the connection engine hands its session news to; the engine is given it at creation. */
class CallbackHolder
