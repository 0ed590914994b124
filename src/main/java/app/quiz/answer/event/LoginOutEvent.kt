package app.quiz.answer.event

/** Posted on EventBus when the user signs out. */
class LoginOutEvent
