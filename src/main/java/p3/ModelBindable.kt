package p3

/** A binding whose inputs write what is typed back into its models (two-way binding). */
interface ModelBindable
