package personalization

/** The personalization screen, as its fade list sees it. */
interface PersonalizationListener
